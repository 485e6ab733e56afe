/*
 * Keeps word-learning state in preferences: the chosen level, the words marked as remembered for
 * each word list, a running remembered count, per-day word statistics, and cached word menus, word
 * lists and article words fetched from the server. Network methods pass a URL and a converter to
 * handle. Each converter parses the JSON with fillMapByReflect and writes the result under its
 * cache key, which the matching loadCache method reads back by wrapping the stored array under
 * "datas". Day statistics live in a static list that getDataMan fills once from preferences and
 * saveWordStat appends to.
 */
package com.galriro.xnodu;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.EncryptUtil;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.rwordbook.WordBook;
import com.tormevex.rwordbook.WordBookMenu;
import com.tormevex.tiku.ExamMenu;
import com.tormevex.tiku.TiKuDataMan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CetDataMan extends SuperDataMan {

    private static CetDataMan dataMan;

    private CetDataMan() {
    }

    /**
     * Creates the single instance on the first call and loads the saved word statistics into the
     * static list then, so saveWordStat and listRecentWordStats start from the stored history.
     */
    public synchronized static CetDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new CetDataMan();
            dataMan.loadWordStats();
        }
        return dataMan;
    }

    /**
     * Turns the cached "all" exam menus into navigation entries, copying category to category and
     * type to code; every entry gets id 1. A null cache gives an empty list.
     */
    public List<NavigationMenu> loadExameMenu() {
        List<ExamMenu> examMenus = TiKuDataMan.getDataMan().loadExamMenuByCategory("all");
        List<NavigationMenu> menus = new ArrayList<NavigationMenu>();
        if (examMenus != null) {
            for (ExamMenu examMenu : examMenus) {
                NavigationMenu menu = new NavigationMenu();
                menu.setCategory(examMenu.getCategory());
                menu.setCode(examMenu.getType());
                menu.setId(1l);
                menus.add(menu);
            }
        }

        return menus;
    }

    /**
     * Stores the empty string, which getRememberedWords reads as no words; the shared count kept
     * by addRememberCount is not lowered.
     */
    public void clearRememberedWords(String code) {
        savePref("etata_words_remembered_" + code, "");
    }

    /**
     * Raises by one the counter shared by all codes, which getRememberedCount reads back starting
     * from 0.
     */
    public void addRememberCount(String word) {
        savePref("etata_rememberwords_count", Integer.valueOf(getRememberedCount() + 1));
    }

    public int getRememberedCount() {
        int count = getPref("etata_rememberwords_count", Integer.valueOf(0));
        return count;
    }


    public void addRememberedWords(String code, String word) {
        List<String> words = getRememberedWords(code);
        // Words are lowercased before the duplicate check and before storing, so "Apple" and
        // "apple" count once.
        word = word.toLowerCase();
        // Only a new word raises the shared count, rewrites the JSON list and records a day
        // statistic; a repeated word changes nothing.
        if (!words.contains(word)) {
            addRememberCount(word);
            words.add(word);

            String json = ETMan.getMananger().getGson().toJson(words);
            savePref("etata_words_remembered_" + code, json);

            saveWordStat(word);
        }
    }


    public int getRememberedWordsCount(String code) {
        return getRememberedWords(code).size();
    }

    public List<String> getRememberedWords(String code) {
        String json = getPref("etata_words_remembered_" + code, "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<String>();
        } else {
            // Gson builds a plain List from the stored JSON array, whose elements are the
            // lowercase strings written by addRememberedWords.
            return ETMan.getMananger().getGson().fromJson(json, List.class);
        }
    }

    /**
     * Walks the cached words for the code in order, keeps those whose lowercase form is not
     * remembered, and stops once 15 are collected. For example, with 40 cached words of which the
     * first 10 are remembered, it returns words 11 to 25; with no cache it returns an empty list.
     */
    public List<WordBook> generateUnRememberedWords(String code) {
        List<String> rememberedWords = getRememberedWords(code);
        List<WordBook> wordBooks = loadCacheMenuWords(code);
        List<WordBook> results = new ArrayList<WordBook>();
        int i = 0;
        for (WordBook wb : wordBooks) {
            String word = wb.getWord().toLowerCase();
            if (!rememberedWords.contains(word)) {
                results.add(wb);
                i++;
            }
            if (i >= 15) {
                break;
            }
        }
        return results;
    }

    public String getCetLevel() {
        // Defaults to "cet4" when no level is saved; the other values written here are "cet6",
        // "gaokao" and "all". The level picks the word menu URL and, in CetExamListFragment, the
        // menu shown.
        return getPref("cet_level", "cet4");
    }

    public void saveLevelNoSense() {
        savePref("cet_level", "all");
    }

    public void saveGaokaoLevel() {
        savePref("cet_level", "gaokao");
    }

    public void saveCetLevel(String level) {
        savePref("cet_level", level);
    }

    public void setCet4Level() {
        saveCetLevel("cet4");
    }

    public void setCet6Level() {
        saveCetLevel("cet6");
    }

    public void listWordMenus(final HttpModuleHandleListener httpModuleHandleListener) {
        // The menus requested depend on the level saved at call time.
        String url = "http://api.example/api/api.s?h=QueryWordMenusHandler&type=" + getCetLevel();
        Map<String, String> params = new HashMap<String, String>();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<WordBookMenu> acticles = new ArrayList<WordBookMenu>();
                try {
                    Class clazz = WordBookMenu.class;
                    Map result = (Map) ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    // On a successful parse the menus replace the cache before they are returned;
                    // if parsing throws, the exception is swallowed and the empty list created
                    // above is returned.
                    acticles = (List<WordBookMenu>) ReflectionUtil.fillMapByReflect(clazz, result);

                    saveWordMenus(acticles);
                } catch (Exception e) {

                }

                return acticles;
            }
        });
    }

    public List<WordBookMenu> loadCacheWordMenus() {
        String json = getPref("etata_wordmenus", "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<WordBookMenu>();
        } else {
            // The stored array is wrapped under "datas" so fillMapByReflect gets a map like the
            // parsed server response.
            List data = ETMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> datas = new HashMap<String, Object>();
            datas.put("datas", data);
            List<WordBookMenu> wordBookMenus = (List<WordBookMenu>) ReflectionUtil.fillMapByReflect(WordBookMenu.class, datas);
            return wordBookMenus;
        }
    }

    public void saveWordMenus(List<WordBookMenu> list) {
        String data = ETMan.getMananger().getGson().toJson(list);
        savePref("etata_wordmenus", data);
    }

    public void listMenuWords(final String code, final HttpModuleHandleListener httpModuleHandleListener) {
        // The code picks the word list on the server and also names its cache key.
        String url = "http://api.example/api/api.s?h=QueryMenuWordsHandler&code=" + code;
        Map<String, String> params = new HashMap<String, String>();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<WordBook> acticles = new ArrayList<WordBook>();
                try {
                    Class clazz = WordBook.class;
                    Map result = (Map) ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = (List<WordBook>) ReflectionUtil.fillMapByReflect(clazz, result);
                    // Words arrive encoded: each non-empty word is Base64-decoded and passed to
                    // EncryptUtil.decrypt, so the cache holds the plain words that
                    // generateUnRememberedWords compares.
                    if (acticles != null) {
                        for (WordBook wb : acticles) {
                            String word = wb.getWord();
                            if (!TextUtils.isEmpty(word)) {
                                word = EncryptUtil.decrypt(EncryptUtil.decodeBase64(word));
                                wb.setWord(word);
                            }
                        }
                    }
                    saveMenuWords(code, acticles);
                } catch (Exception e) {

                }

                return acticles;
            }
        });
    }

    public List<WordBook> loadCacheMenuWords(String code) {
        String json = getPref("etata_menuwords_" + code, "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<WordBook>();
        } else {
            List data = ETMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> datas = new HashMap<String, Object>();
            datas.put("datas", data);
            List<WordBook> wordBooks = (List<WordBook>) ReflectionUtil.fillMapByReflect(WordBook.class, datas);
            return wordBooks;
        }
    }

    public void saveMenuWords(String code, List<WordBook> list) {
        String data = ETMan.getMananger().getGson().toJson(list);
        savePref("etata_menuwords_" + code, data);
        // A "_flag" key set to "1" lets isCachedMenuWords tell a fetched list, even an empty one,
        // from a list never fetched.
        savePref("etata_menuwords_" + code + "_flag", "1");
    }

    public boolean isCachedMenuWords(String code) {
        // Reads "0" when the flag was never written.
        return "1".equals(getPref("etata_menuwords_" + code + "_flag", "0"));
    }

    public void listActicleWords(final String id, final String type, final HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://api.example/api/api.s?h=QueryActicleWordsHandler&id=" + id + "&type=" + type;
        Map<String, String> params = new HashMap<String, String>();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<WordBook> acticles = new ArrayList<WordBook>();
                try {
                    Class clazz = WordBook.class;
                    Map result = (Map) ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = (List<WordBook>) ReflectionUtil.fillMapByReflect(clazz, result);
                    // Cached per id and type pair; the "etata_actcilewords_" prefix is shared with
                    // loadCacheActicleWords and must stay spelled the same to read existing
                    // caches.
                    saveActicleWords(id, type, acticles);
                } catch (Exception e) {

                }

                return acticles;
            }
        });
    }

    public List<WordBook> loadCacheActicleWords(String id, String type) {
        String json = getPref("etata_actcilewords_" + id + "_" + type, "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<WordBook>();
        } else {
            List data = ETMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> datas = new HashMap<String, Object>();
            datas.put("datas", data);
            List<WordBook> wordBooks = (List<WordBook>) ReflectionUtil.fillMapByReflect(WordBook.class, datas);
            return wordBooks;
        }
    }

    public void saveActicleWords(String id, String type, List<WordBook> list) {
        String data = ETMan.getMananger().getGson().toJson(list);
        savePref("etata_actcilewords_" + id + "_" + type, data);
    }

    /**
     * A word and the millisecond time it was recorded; entries sit in the static list below in the
     * order they were added.
     */
    class WordStat {
        @Expose
        private String word;

        @Expose
        private long time;

        public WordStat() {

        }

        public WordStat(String word, long time) {
            this.word = word;
            this.time = time;
        }

        public String getWord() {
            return word;
        }

        public void setWord(String word) {
            this.word = word;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

    }

    /**
     * Static, so all callers share it; loadWordStats fills it when the instance is created, and
     * listRecentWordStats relies on new entries being appended at the end.
     */
    private static List<WordStat> wordStats = new ArrayList<WordStat>();

    /**
     * Scans from the newest entry back for the same word, ignoring case, and looks only at the
     * first match. A match from today has its time refreshed; a match from an earlier day, or no
     * match, appends a new entry, so a word adds at most one entry per day. Every path writes the
     * list to preferences.
     */
    public void saveWordStat(String word) {
        for (int i = wordStats.size() - 1; i >= 0; i--) {
            WordStat wordStat = wordStats.get(i);
            if (word.equalsIgnoreCase(wordStat.getWord())) {
                String nowDate = TimeUtil.getDate(System.currentTimeMillis());
                String wDate = TimeUtil.getDate(wordStat.getTime());
                if (nowDate.equalsIgnoreCase(wDate)) {
                    String data = ETMan.getMananger().getGson().toJson(wordStats);
                    wordStat.setTime(System.currentTimeMillis());
                    savePref("wordbook_wordstats", data);
                } else {
                    wordStats.add(new WordStat(word, System.currentTimeMillis()));
                    String data = ETMan.getMananger().getGson().toJson(wordStats);
                    savePref("wordbook_wordstats", data);
                }
                return;
            }
        }

        wordStats.add(new WordStat(word, System.currentTimeMillis()));
        String data = ETMan.getMananger().getGson().toJson(wordStats);
        savePref("wordbook_wordstats", data);
    }

    /**
     * Called only from getDataMan. A missing value reads as an empty JSON array; if parsing fails
     * the static list is left as it was.
     */
    private void loadWordStats() {
        String json = getPref("wordbook_wordstats", "[]");
        try {
            List data = ETMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> datas = new HashMap<String, Object>();
            datas.put("datas", data);
            List<WordStat> loaded = (List<WordStat>) ReflectionUtil.fillMapByReflect(WordStat.class, datas);
            wordStats.clear();
            wordStats.addAll(loaded);
        } catch (Exception e) {
        }

    }

    /**
     * Counts entries per calendar day, newest first, over the seven most recent dates that have
     * entries. The result maps "6" to today down to "0" for six days ago, with 0 for days without
     * entries. For example, two entries today and one yesterday give "6"=2, "5"=1 and 0 for the
     * rest.
     */
    public Map<String, Object> listRecentWordStats() {
        Map<String, Object> results = new HashMap<String, Object>();
        Map<String, Integer> tempResults = new HashMap<String, Integer>();
        Set<String> limitDatas = new HashSet<String>();

        for (int i = wordStats.size() - 1; i >= 0; i--) {
            WordStat wordStat = wordStats.get(i);
            String date = TimeUtil.getDate(wordStat.getTime());
            if (!limitDatas.contains(date)) {
                // An eighth distinct date ends the scan; since entries are appended in time order,
                // the remaining ones are older still.
                if (limitDatas.size() >= 7) {
                    break;
                }
                limitDatas.add(date);
            }
            Integer num = tempResults.get(date);
            if (num == null) {
                num = 1;
            } else {
                num++;
            }
            tempResults.put(date, num);
        }

        long now = System.currentTimeMillis();
        for (int i = 0; i < 7; i++) {
            // This is i days before now in milliseconds; at most 86,400,000 × 6 = 518,400,000,
            // which stays within int range.
            String day = TimeUtil.getDate(now - (3600 * 24 * 1000 * i));
            Integer num = tempResults.get(day);
            if (num == null) {
                num = 0;
            }
            results.put(String.valueOf(6 - i), num);
        }

        return results;
    }

}
