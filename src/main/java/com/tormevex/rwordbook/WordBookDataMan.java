/*
 * Keeps the word-book module's settings and caches in preferences through the getPref and savePref
 * helpers, and gives one shared instance to callers. Most entries are a getter and setter pair
 * over a single key with a default. First-run flags are stored as the strings "true" and "false",
 * so each reads true until its setter has run once. Two static caches (the category list and a
 * MediaPlayer) live for the whole process. transferWords reads words from WordBookSQLDataMan and
 * posts them through the inherited handle call.
 */
package com.tormevex.rwordbook;

import android.media.MediaPlayer;

import com.tormevex.base.ETApplication;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.rtranslate.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WordBookDataMan extends SuperDataMan {

    private static List<String> allCategories;
    private static MediaPlayer mMediaPlayer;
    private static WordBookDataMan wordDataMan;
    public static int MARKET_REMIND_TIMES = 10;
    public static boolean isReadChange = false;

    private WordBookDataMan() {
    }

    /**
     * The class lock makes sure concurrent first calls create only one instance.
     */
    public synchronized static WordBookDataMan getWordBookDataMan() {
        if (wordDataMan == null) {
            wordDataMan = new WordBookDataMan();
        }
        return wordDataMan;
    }

    public void saveRefreshTime(long time) {
        savePref("config_refreshtime", time);
    }

    public long getRefreshTime() {
        return getPref("config_refreshtime", 0l);
    }

    /**
     * The player is created lazily from a bundled raw resource and kept in a static field, so
     * every caller shares one player.
     */
    public synchronized MediaPlayer getMediaPlayer() {
        if (mMediaPlayer == null)
            mMediaPlayer = MediaPlayer.create(ETApplication.getInstance(), R.raw.office);
        return mMediaPlayer;
    }

    public synchronized void startMediaPlayer(String audioUrl) {
        MediaPlayer mediaPlayer = getMediaPlayer();
        // Reset returns the shared player to its idle state, which MediaPlayer requires before a
        // new data source can be set. prepare() is synchronous and blocks the calling thread until
        // the source is ready.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(audioUrl);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
        }
    }

    /**
     * Runs only while the network is connected. It joins the first 100 stored words with a
     * trailing comma (["apple", "book"] becomes "apple,book,") and sends them UTF-8 URL-encoded as
     * the "values" parameter.
     */
    public void transferWords() {
        if (AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
            String url = "http://api.wordhost.example/wordapi/api.s?h=UKeepHandler&type=listen_word";
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            try{
                List<WordBook> words = WordBookSQLDataMan.getDbDataManager().listWord(0,100);
                StringBuilder sb = new StringBuilder("");

                for (WordBook book:words){
                    sb.append(book.getWord()).append(",");
                }

                nameValuePairs.add(new BasicNameValuePair("values", URLEncoder.encode(sb.toString()+"", "utf-8")));

            }catch (Exception e){
            }

            handle(url, nameValuePairs, new HttpModuleHandleListener() {

                @Override
                public void onFail(Object input, String msg)
                {
                }

                @Override
                public void onComplete(Object input, Object datas)
                {
                }
            } , new IHttpJsonConvert() {

                @Override
                public Object convert(String json)
                {
                    Map<String, Object> map = new HashMap<String, Object>();
                    return map;
                }
            });
        }
    }


    /**
     * Loads once from the cached JSON and keeps the result in the static field. Gson parses into
     * an ArrayList, and the default "[]" yields an empty list.
     */
    public static List<String> listAllCategories() {
        if (allCategories == null) {
            String data = (String) getPref("datacache_categories", "[]");
            List<String> ds = ETMan.getMananger().getGson()
                    .fromJson(data, ArrayList.class);
            allCategories = ds;
        }
        return allCategories;
    }

    /**
     * The in-memory cache is always replaced, but only a non-empty list is saved. After a null or
     * empty call, the next process start reloads the previously stored categories.
     */
    public static void setAllCategories(List<String> allCategories) {
        WordBookDataMan.allCategories = allCategories;
        if (allCategories != null && allCategories.size() > 0) {
            String str = ETMan.getMananger().getGson().toJson(allCategories);
            savePref("datacache_categories", str);
        }
    }

    /**
     * Levels are matched by their position in this array, and that index is the stored level
     * value.
     */
    String[] levels = {"High School", "CET4", "CET6", "TOEFL", "IELTS", "GRE"};

    /**
     * The match ignores case, so "cet4" returns 1, and an unknown name returns -1.
     */
    public int getLevel(String levelName) {
        for (int i = 0; i < levels.length; ++i) {
            if (levels[i].equalsIgnoreCase(levelName)) {
                return i;
            }
        }

        return -1;
    }

    public void setLevel(Integer level) {
        savePref("config_level_new", String.valueOf(level));
    }

    /**
     * The level is stored as a string and parsed here. The default "5" maps to "GRE" in levels.
     */
    public int getLevel() {
        String levels = (String) getPref("config_level_new", "5");
        return Integer.parseInt(levels);
    }

    public void saveTranslateLevel(int index) {
        savePref("config_t_level", index);
    }

    public int getTranslateLevel() {
        return (Integer) getPref("config_t_level", 1);
    }


    /**
     * Saving a mode also raises the theme-changed flag, so readers of getDayNightThemeChanged see
     * the switch until the flag is cleared.
     */
    public void saveDayNight(int dayNight) {
        savePref("config_day_night", dayNight);
        saveDayNightThemeChanged(true);
    }

    public int getDayNight() {
        return (Integer) getPref("config_day_night", 0);
    }

    public boolean getDayNightThemeChanged() {
        // The flag is stored as an int, and only 1 counts as changed.
        return (Integer) getPref("config_day_night_theme_changed", 0) == 1;
    }

    public void saveDayNightThemeChanged(boolean changed) {
        savePref("config_day_night_theme_changed", changed ? 1 : 0);
    }


    public void saveFontSize(int lineWidth) {
        savePref("config_fontsize", lineWidth);
    }

    public int getFontSize() {
        return (Integer) getPref("config_fontsize", 1);
    }


    public void saveBrowserFontSize(int index) {
        savePref("config_browser_fontsize", index);
    }

    public int getBrowserFontSize() {
        return (Integer) getPref("config_browser_fontsize", 0);
    }


    public void saveBrowserLevel(int index) {
        savePref("config_browser_level", index);
    }

    public int getBrowserLevel() {
        return (Integer) getPref("config_browser_level", 0);
    }

    /**
     * Each first-run check below compares against the string "true", so any stored value other
     * than exactly "true" reads as already done.
     */
    public boolean isFirtLevelSet() {
        String yn = (String) getPref("config_levelset_v1.0.4", "true");
        return "true".equals(yn);
    }

    public void setFirtLevelSet() {
        savePref("config_levelset_v1.0.4", "false");
    }

    public boolean isWhatsNew() {
        String yn = (String) getPref("config_whatsnew_v1.0", "true");
        return "true".equals(yn);
    }

    public void setWhatsNewFirst() {
        savePref("config_whatsnew_v1.0", "false");
    }

    public boolean isFirstCatchTips() {
        String yn = (String) getPref("config_catchwordtip_v1.2.0", "true");
        return "true".equals(yn);
    }

    public void saveFirstCatchTips() {
        savePref("config_catchwordtip_v1.2.0", "false");
    }

    public boolean isFirstBookCatchTips() {
        String yn = (String) getPref("config_book_catchwordtip_v1.0.0", "true");
        return "true".equals(yn);
    }

    public void saveFirstBookCatchTips() {
        savePref("config_book_catchwordtip_v1.0.0", "false");
    }
}
