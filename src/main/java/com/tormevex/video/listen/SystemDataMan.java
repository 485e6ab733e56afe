/*
 * Holds app-wide settings and cached state on one lazily created instance, persisting each value
 * through the inherited savePref/getPref under a string key, with a default when unset. Setters
 * and getters pair on the same key, and some couple, as saveDayNight also raising the flag that
 * getDayNightThemeChanged reads. It also owns a single MediaPlayer reused for every audio URL, a
 * category list cached both in memory and in prefs as JSON, and tables mapping stored font-size
 * indices to pixel strings. The public static flags are shared in memory only and are not
 * persisted.
 */
package com.tormevex.video.listen;

import android.media.MediaPlayer;

import com.tormevex.base.ETApplication;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.SuperDataMan;

import java.util.ArrayList;
import java.util.List;

public class SystemDataMan extends SuperDataMan {

    public static int MARKET_REMIND_TIMES = 10;

    public static boolean isBookReadChange = false;

    public static boolean isReadChange = false;

    /**
     * volatile so a write on one thread is visible to readers on other threads.
     */
    public static volatile  boolean isWifi = false;

    private SystemDataMan() {
    }

    public void saveRefreshTime(long time) {
        savePref("config_refreshtime", time);
    }

    public long getRefreshTime() {
        return getPref("config_refreshtime", 0l);
    }

    private static SystemDataMan systemDataMan;

    /**
     * Synchronized on the class so concurrent first calls still create a single instance.
     */
    public static synchronized SystemDataMan getSystemDataMan(){
        if(systemDataMan == null){
            systemDataMan = new SystemDataMan();
        }
        return systemDataMan;
    }

    private static MediaPlayer mMediaPlayer;

    /**
     * mMediaPlayer is static, so all callers share one player.
     */
    public synchronized MediaPlayer getMediaPlayer(){
        if(mMediaPlayer == null){
            mMediaPlayer = new MediaPlayer();
        }
        return mMediaPlayer;
    }

    public synchronized void startMediaPlayer(String audioUrl){
        MediaPlayer mediaPlayer = getMediaPlayer();
        // reset returns the player to idle, so setDataSource is allowed whatever state the
        // previous playback left it in.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(audioUrl);
            // prepare is synchronous: for a network URL it blocks the calling thread, while
            // holding this method's lock, until enough data is buffered. Exceptions are swallowed,
            // so a bad source leaves the player silent and the caller gets no signal.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception ee) {

        }
    }

    private static List<String> allCategories;

    /**
     * The first call loads JSON from prefs; the default "[]" yields an empty list. Later calls
     * return the cached object without rereading prefs.
     */
    public static List<String> listAllCategories() {
        if (allCategories == null) {
            String data = getPref("datacache_categories", "[]");
            allCategories = ETMan.getMananger().getGson().fromJson(data, ArrayList.class);
        }
        return allCategories;
    }

    public static void setAllCategories(List<String> categories) {
        allCategories = categories;
        // A null or empty list replaces the in-memory cache but not the saved JSON, so the
        // previously saved list returns after the process restarts.
        if (categories != null && categories.size() > 0) {
            String str = ETMan.getMananger().getGson().toJson(categories);
            savePref("datacache_categories", str);
        }
    }

    String[] levels = new String[]{"High School", "CET4", "CET6", "TOEFL", "IELTS", "GRE"};

    /**
     * Case-insensitive position in levels, e.g. "cet6" gives 2; an unknown or null name gives -1.
     */
    public int getLevel(String ll) {
        int i = 0;
        for (i = 0; i < levels.length; i++) {
            if (levels[i].equalsIgnoreCase(ll)) {
                return i;
            }
        }
        return -1;
    }



    public void setListenFontSize(int type) {
        savePref("config_listen_fontsize_type", type);
    }

    /**
     * Each stored font index maps to a pair of pixel strings; only the last entry has two
     * different values.
     */
    private String[][] listenFonts = new String[][]{{"12px", "12px"},
            {"16px", "16px"}, {"22px", "22px"}, {"30px", "26px"}};

    public String[] getListenFontSizeStr() {
        int size = getListenFontSize();
        // Values past the end of the table clamp to the last entry, e.g. a stored 7 gives {"30px",
        // "26px"}.
        if (size >= listenFonts.length)
            size = listenFonts.length - 1;
        return listenFonts[size];
    }

    public int getListenFontSize() {
        return getPref("config_listen_fontsize_type", 0);
    }

    public void setBookFontSize(int type) {
        savePref("config_book_fontsize_type", type);
    }

    private String[][] bookFonts = new String[][]{{"14px", "14px"},
            {"18px", "18px"}, {"22px", "22px"}, {"30px", "26px"}};

    public String[] getBookFontSizeStr() {
        int size = getBookFontSize();
        if (size >= bookFonts.length)
            size = bookFonts.length - 1;
        return bookFonts[size];
    }

    public int getBookFontSize() {
        return getPref("config_book_fontsize_type", 1);
    }

    public void setLevel(Integer level) {
        // Stored as text and parsed back by getLevel, whose default is "5".
        savePref("config_level_new", String.valueOf(level));
    }

    public int getLevel() {
        String levels =  getPref("config_level_new", "5");
        // The stored text must be a decimal integer. setLevel(null) stores "null", which makes
        // parseInt throw NumberFormatException.
        return Integer.parseInt(levels);
    }

    public void saveTranslateLevel(int level) {
        savePref("config_t_level", level);
    }

    public int getTranslateLevel() {
        return getPref("config_t_level", 1);
    }

    /**
     * day night
     */
    public void saveDayNight(int dayNight) {
        savePref("config_day_night", dayNight);
        // Saving a mode also sets the theme-changed flag to 1, and it stays 1 until
        // saveDayNightThemeChanged(false) is called.
        saveDayNightThemeChanged(true);
    }

    public int getDayNight() {
        return getPref("config_day_night", 0);
    }

    public void setPushEnable(int flag) {
        savePref("config_push", flag);
    }

    public boolean isPushEnable() {
        // Flags are stored as ints and only exactly 1 counts as enabled; an unset key defaults to
        // enabled.
        return getPref("config_push", 1).intValue() == 1;
    }

    public void setSaveFlowModel(int flag) {
        savePref("config_saveflow", flag);
    }

    public boolean isSaveFlowModel() {
        return getPref("config_saveflow", 1).intValue() == 1;
    }

    public void setSaveFlowFirst() {
        // Writes 0, so isSaveFlowFirst is true only until this is first called.
        savePref("config_saveflow_first", 0);
    }

    public boolean isSaveFlowFirst() {
        return getPref("config_saveflow_first", 1).intValue() == 1;
    }

    public boolean getDayNightThemeChanged() {
        int flag = getPref("config_day_night_theme_changed", 0);
        return flag == 1;
    }

    public void saveDayNightThemeChanged(boolean changed) {
        savePref("config_day_night_theme_changed", changed ? 1 : 0);
    }

    public void saveFontSize(int level) {
        savePref("config_fontsize", level);
    }

    public int getFontSize() {
        return getPref("config_fontsize", 1);
    }

    public void saveBrowserFontSize(int level) {
        savePref("config_browser_fontsize", level);
    }

    public int getBrowserFontSize() {
        return getPref("config_browser_fontsize", 0);
    }
    public void saveBrowserLevel(int level) {
        savePref("config_browser_level", level);
    }
    public int getBrowserLevel() {
        return getPref("config_browser_level", 0);
    }

    public boolean isFirtLevelSet() {
        // One-time flags are stored as the strings "true"/"false"; they read true until the
        // matching setter writes "false".
        return "true".equals(getPref("config_levelset_v1.0.4", "true"));
    }

    public void setFirtLevelSet() {
        savePref("config_levelset_v1.0.4", "false");
    }

    public boolean isWhatsNew() {
        return "true".equals(getPref("config_whatsnew_v1.0", "true"));
    }

    public void setWhatsNewFirst(){
        savePref("config_whatsnew_v1.0", "false");
    }

    public boolean isFirstCatchTips(){
        return "true".equals(getPref("config_catchwordtip_v1.2.0", "true"));
    }

    public void saveFirstCatchTips(){
        savePref("config_catchwordtip_v1.2.0", "false");
    }

    public boolean isFirstBookCatchTips(){
        return "true".equals(getPref("config_book_catchwordtip_v1.0.0", "true"));
    }

    public void saveFirstBookCatchTips(){
        savePref("config_book_catchwordtip_v1.0.0", "false");
    }
}
