/*
 * Keeps word-learning data in preferences through savePref and getPref, and fetches word menus,
 * menu words and article words through handle. Each network converter parses the reply with Gson,
 * fills typed objects by reflection and caches them as JSON under a key built from the request's
 * arguments, and the matching loadCache method reads that key back. Remembered words are kept per
 * menu code with one running total across codes. Each newly remembered word adds a dated entry to
 * the shared wordStats list, which listRecentWordStats turns into seven daily counts.
 */
package com.tormevex.rwordbook;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.EncryptUtil;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.base.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WordMenuDataMan extends SuperDataMan {
    private static WordMenuDataMan dataMan;
    /**
     * Static and shared by all callers; loaded from preferences once when the singleton is
     * created, then appended to and saved by saveWordStat.
     */
    private static List<WordStat> wordStats = new ArrayList<WordStat>();

    private WordMenuDataMan() {

    }

    /**
     * Synchronized so that concurrent first calls create and load only one instance.
     */
    public static synchronized WordMenuDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new WordMenuDataMan();
            dataMan.loadWordStats();
        }
        return dataMan;
    }

    public void clearRememberedWords(String code) {
        // Stores an empty string, which getRememberedWords treats as an empty list; the global
        // remembered total is left unchanged.
        savePref("etata_words_remembered_" + code, "");
    }

    public void addRememberCount(String word) {
        // One counter across all codes; the word argument does not affect it.
        savePref("etata_rememberwords_count", getRememberedCount() + 1);
    }

    public int getRememberedCount() {
        int count = getPref("etata_rememberwords_count", 0);
        return count;
    }

    /**
     * Words are compared in lowercase, so adding "Apple" after "apple" does nothing. Only a new
     * word raises the total, is saved to this code's list and is recorded in the day statistics.
     */
    public void addRememberedWords(String code, String word) {
        List<String> words = getRememberedWords(code);
        word = word.toLowerCase();
        if (!words.contains(word)) {
            addRememberCount(word);
            words.add(word);
            String json = ETMan.getMananger().getGson().toJson(words);
            savePref("etata_words_remembered_" + code, json);
            saveWordStat(word);
        }
    }

    public int getRememberedWordsCount(String code) {
        List<String> words = getRememberedWords(code);
        return words.size();
    }

    public List<String> getRememberedWords(String code) {
        String json = getPref("etata_words_remembered_" + code, "");
        // Gson reads the stored JSON array as a plain List; an empty or missing preference yields
        // a new empty list.
        return TextUtils.isEmpty(json) ? new ArrayList<String>() : ETMan.getMananger().getGson().fromJson(json, List.class);
    }

    /**
     * Walks the cached menu words in stored order and keeps those whose lowercased word is not
     * remembered, stopping at 15. With 20 cached words, 3 of them remembered and all 3 among the
     * first 18, the result is the other 15 of those first 18. Returned entries keep their original
     * case.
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
        // Defaults to "cet4" when no level has been stored; listWordMenus sends this value as the
        // type parameter.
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

    public void listWordMenus(HttpModuleHandleListener httpModuleHandleListener) {
        // The level is read at call time, so a change of level takes effect on the next menu
        // request.
        String url = "http://api.example/wordapi/api.s?h=QueryWordMenusHandler&type=" + getCetLevel();

        Map<String, String> params = new HashMap<>();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<WordBookMenu> acticles = new ArrayList<>();
                try {
                    Class itemClass = WordBookMenu.class;
                    // If parsing or filling throws, the initial empty list is returned and
                    // saveWordMenus is skipped, so the previous cache is kept.
                    Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = ReflectionUtil.fillMapByReflect(itemClass, result);
                    saveWordMenus(acticles);
                } catch (Exception e) {
                }
                return acticles;
            }
        });
    }


    public List<WordBookMenu> loadCacheWordMenus() {
        String json = getPref("etata_wordmenus", "");
        List list;
        // The cached JSON is a bare array, so it is wrapped under a "datas" key before
        // fillMapByReflect builds the typed list.
        if (TextUtils.isEmpty(json)) {
            list = new ArrayList();
        } else {
            List data = ETMan.getMananger().getGson().fromJson(json, List.class);
            Map datas = new HashMap();
            datas.put("datas", data);
            list = ReflectionUtil.fillMapByReflect(WordBookMenu.class, datas);
        }
        return list;
    }

    public void saveWordMenus(List<WordBookMenu> menus) {
        String data = ETMan.getMananger().getGson().toJson(menus);
        savePref("etata_wordmenus", data);
    }

    /**
     * code is final so the converter, which runs later, can capture it as the cache key.
     */
    public void listMenuWords(final String code, HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://api.example/wordapi/api.s?h=QueryMenuWordsHandler&code=" + code;
        Map<String, String> params = new HashMap<>();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<WordBook> acticles = new ArrayList<>();
                try {
                    Class itemClass = WordBook.class;
                    Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = ReflectionUtil.fillMapByReflect(itemClass, result);

                    if (acticles != null) {
                        for (WordBook wb : acticles) {
                            String word = wb.getWord();

                            // Words arrive Base64-encoded and encrypted
                            if (!TextUtils.isEmpty(word)) {
                                // Each word is Base64-decoded and then decrypted before saving, so
                                // the cache holds the readable words. If any word throws, nothing
                                // is saved and the list is returned as far as it got.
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
        List list;
        if (TextUtils.isEmpty(json)) {
            list = new ArrayList();
        } else {
            List data = ETMan.getMananger().getGson().fromJson(json, List.class);
            Map datas = new HashMap();
            datas.put("datas", data);
            list = ReflectionUtil.fillMapByReflect(WordBook.class, datas);
        }
        return list;
    }

    /**
     * The "_flag" entry set to "1" is what isCachedMenuWords checks, apart from whether the saved
     * list itself is empty.
     */
    public void saveMenuWords(String code, List<WordBook> words) {
        String data = ETMan.getMananger().getGson().toJson(words);
        savePref("etata_menuwords_" + code, data);
        savePref("etata_menuwords_" + code + "_flag", "1");
    }

    public boolean isCachedMenuWords(String code) {
        return "1".equals(getPref("etata_menuwords_" + code + "_flag", "0"));
    }

    /**
     * id and type are final so the converter can build the same preference key that
     * loadCacheActicleWords reads.
     */
    public void listActicleWords(final String id, final String type, HttpModuleHandleListener httpModuleHandleListener) {

        String url = "http://api.example/wordapi/api.s?h=QueryActicleWordsHandler&id=" + id + "&type=" + type;
        Map<String, String> params = new HashMap<>();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<WordBook> acticles = new ArrayList<>();
                try {
                    Class itemClass = WordBook.class;
                    Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = ReflectionUtil.fillMapByReflect(itemClass, result);
                    saveActicleWords(id, type, acticles);
                } catch (Exception e) {
                }
                return acticles;
            }
        });
    }


    /**
     * The key must match the one saveActicleWords builds, in spelling and in id-then-type order,
     * or the cache is never found.
     */
    public List<WordBook> loadCacheActicleWords(String id, String type) {
        String json = getPref("etata_actcilewords_" + id + "_" + type, "");
        List list;
        if (TextUtils.isEmpty(json)) {
            list = new ArrayList();
        } else {
            List data = ETMan.getMananger().getGson().fromJson(json, List.class);
            Map datas = new HashMap();
            datas.put("datas", data);
            list = ReflectionUtil.fillMapByReflect(WordBook.class, datas);
        }
        return list;
    }

    public void saveActicleWords(String id, String type, List<WordBook> words) {
        String data = ETMan.getMananger().getGson().toJson(words);
        savePref("etata_actcilewords_" + id + "_" + type, data);
    }


    /**
     * Finds the most recent entry for the word, ignoring case. If that entry is from today, its
     * time is moved to now and no entry is added, so a word counts once per day. If it is from an
     * earlier day, or the word has no entry, a new entry with the current time is appended. The
     * list is written to preferences in every case.
     */
    public void saveWordStat(String word) {
        // Scan from the newest entry backwards
        for (int i = wordStats.size() - 1; i >= 0; i--) {
            WordStat stat = wordStats.get(i);
            if (word.equalsIgnoreCase(stat.getWord())) {
                String nowDate = TimeUtil.getDate(System.currentTimeMillis());
                String wDate = TimeUtil.getDate(stat.getTime());
                if (nowDate.equalsIgnoreCase(wDate)) {
                    String data = ETMan.getMananger().getGson().toJson(wordStats);
                    stat.setTime(System.currentTimeMillis());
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


    private void loadWordStats() {
        // Defaults to an empty JSON array; if parsing fails the list keeps its current contents,
        // which are empty when the singleton is created.
        String json = getPref("wordbook_wordstats", "[]");
        try {
            List data = ETMan.getMananger().getGson().fromJson(json, List.class);
            Map datas = new HashMap();
            datas.put("datas", data);
            List<WordStat> stats = ReflectionUtil.fillMapByReflect(WordStat.class, datas);
            wordStats.clear();
            wordStats.addAll(stats);
        } catch (Exception e) {

        }
    }

    public Map<String, Object> listRecentWordStats() {

        Map<String, Object> results = new HashMap<>();

        Map<String, Integer> tempResults = new HashMap<>();
        Set<String> limitDatas = new HashSet<>();
        // Walks from newest to oldest, relying on entries being appended in time order. It counts
        // entries per date text and stops at the first entry from an eighth distinct date.
        for (int i = wordStats.size() - 1; i >= 0; i--) {
            WordStat stat = wordStats.get(i);
            String date = TimeUtil.getDate(stat.getTime());

            if (!limitDatas.contains(date)) {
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


        // Builds exactly seven keys, "6" for today down to "0" for six days back, with 0 for days
        // without entries. With 3 entries today and 1 yesterday the map holds "6"=3, "5"=1 and 0
        // for the rest. Counts for dates outside this window are not used.
        long now = System.currentTimeMillis();
        for (int i = 0; i < 7; i++) {
            // The millisecond offset is computed in int; at most, with i=6, it is 518400000, which
            // is within int range.
            String day = TimeUtil.getDate(now - 1000 * 60 * 60 * 24 * i);
            Integer num = tempResults.get(day);
            if (num == null) {
                num = 0;
            }
            results.put(String.valueOf(6 - i), num);
        }

        return results;
    }

    /**
     * One remembered-word event: the word and the time it was recorded, in milliseconds.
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
}
