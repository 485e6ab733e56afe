/*
 * App-wide settings store and shared media player. Most methods are thin pairs that write and read
 * one preference key through SuperDataMan, with a default. A few static fields hold in-memory
 * flags and cached data shared across the process. One MediaPlayer is created on demand and reused
 * for every playback. The category list is cached in memory after its first load.
 */
package com.tormevex.listen;

import android.media.MediaPlayer;

import com.tormevex.base.ETApplication;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.SuperDataMan;

import java.util.ArrayList;
import java.util.List;

public class SystemDataMan extends SuperDataMan {

    public static int MARKET_REMIND_TIMES = 10;
    private static SystemDataMan systemDataMan = null;
    /**
     * Static, so every startMediaPlayer call reuses this one player.
     */
    private static MediaPlayer mMediaPlayer = null;
    private static List<String> allCategories;

    /**
     * Process-wide flags with no persistence; they are false again after each process restart.
     */
    public static boolean isBookReadChange = false;
    public static boolean isReadChange = false;
    /**
     * volatile, so a write on one thread is visible to readers on others.
     */
    public static volatile boolean isWifi = false;

    /**
     * Order matters: getLevel(String) returns the position here. For example, "cet6" gives 2,
     * since the match ignores case.
     */
    String[] levels = {"High School", "CET4", "CET6", "TOEFL", "IELTS",
            "GRE"};

    public void saveRefreshTime(long refreshTime) {
        savePref("config_refreshtime", Long.valueOf(refreshTime));
    }

    public long getRefreshTime() {
        return getPref("config_refreshtime", Long.valueOf(0L));
    }

    public static synchronized SystemDataMan getSystemDataMan() {
        if (systemDataMan == null) {
            systemDataMan = new SystemDataMan();
        }
        return systemDataMan;
    }

    private SystemDataMan() {

    }

    public synchronized MediaPlayer getMediaPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        return mMediaPlayer;
    }

    public synchronized void startMediaPlayer(String audioUrl) {
        MediaPlayer mediaPlayer = getMediaPlayer();
        // reset stops any current playback and returns the player to the idle state that
        // setDataSource needs.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(audioUrl);
            // prepare is synchronous, so this call blocks the calling thread until the source is
            // ready.
            mediaPlayer.prepare();
            mediaPlayer.start();


        } catch (Exception e) {
        }
    }


    public static List<String> listAllCategories() {
        // The first call loads from preferences; later calls return the same list object, and only
        // setAllCategories replaces it.
        if (allCategories == null) {
            String data = getPref("datacache_categories", "[]");
            allCategories = ETMan.getMananger().getGson().fromJson(data, ArrayList.class);
        }
        return allCategories;
    }

    public static void setAllCategories(List<String> categories) {
        SystemDataMan.allCategories = categories;

        // Null or empty input clears the in-memory list but leaves the stored one, which
        // listAllCategories reloads after a restart.
        if (categories != null && categories.size() > 0) {
            String str = ETMan.getMananger().getGson().toJson(categories);
            SuperDataMan.savePref("datacache_categories", str);
        }
    }

    public int getLevel(String ll) {
        for (int i = 0; i < levels.length; i++) {
            if (levels[i].equalsIgnoreCase(ll)) {
                return i;
            }
        }
        return -1;
    }

    private String[][] bookFonts = {{"14px", "14px"},
            {"18px", "18px"}, {"22px", "22px"}, {"30px", "26px"}};
    private String[][] listenFonts = {{"12px", "12px"},
            {"16px", "16px"}, {"22px", "22px"}, {"30px", "26px"}};

    public void setListenFontSize(int size) {
        savePref("config_listen_fontsize_type", Integer.valueOf(size));
    }

    public String[] getListenFontSizeStr() {
        int size = getListenFontSize();
        // Stored values past the table are clamped to the last row; for example, 7 gives {"30px",
        // "26px"}.
        if (size >= listenFonts.length) {
            size = listenFonts.length - 1;
        }
        return listenFonts[size];
    }

    public int getListenFontSize() {
        // Defaults to row 0, the smallest listen size; book text defaults to row 1.
        return getPref("config_listen_fontsize_type", Integer.valueOf(0));
    }

    public void setBookFontSize(int size) {
        savePref("config_book_fontsize_type", Integer.valueOf(size));
    }

    public String[] getBookFontSizeStr() {
        int size = getBookFontSize();
        if (size >= bookFonts.length) {
            size = bookFonts.length - 1;
        }
        return bookFonts[size];
    }

    public int getBookFontSize() {
        return getPref("config_book_fontsize_type", Integer.valueOf(1));
    }

    public void setLevel(Integer level) {
        // Stored as a string, so getLevel parses it back; the default "5" gives 5.
        savePref("config_level_new", String.valueOf(level));
    }

    public int getLevel() {
        String levels = getPref("config_level_new", "5");
        return Integer.parseInt(levels);
    }

    public void saveTranslateLevel(int level) {
        savePref("config_t_level", Integer.valueOf(level));
    }

    public int getTranslateLevel() {
        return getPref("config_t_level", Integer.valueOf(1));
    }

    public void saveDayNight(int level) {
        savePref("config_day_night", Integer.valueOf(level));
        // Changing day or night mode also raises the theme-changed flag, which stays set until
        // saveDayNightThemeChanged(false) is called.
        saveDayNightThemeChanged(true);
    }

    public int getDayNight() {
        return getPref("config_day_night", Integer.valueOf(0));
    }

    public void setPushEnable(int pushable) {
        savePref("config_push", Integer.valueOf(pushable));
    }

    public boolean isPushEnable() {
        // Only a stored 1 counts as enabled, and an unset key reads as enabled.
        return getPref("config_push", Integer.valueOf(1)).intValue() == 1;
    }

    public void setSaveFlowModel(int saveflowable) {
        savePref("config_saveflow", Integer.valueOf(saveflowable));
    }

    public boolean isSaveFlowModel() {
        return getPref("config_saveflow", Integer.valueOf(1)).intValue() == 1;
    }

    public void setSaveFlowFirst() {
        // One-way flag: isSaveFlowFirst reads true until this stores 0.
        savePref("config_saveflow_first", Integer.valueOf(0));
    }

    public boolean isSaveFlowFirst() {
        return getPref("config_saveflow_first", Integer.valueOf(1)).intValue() == 1;
    }

    public boolean getDayNightThemeChanged() {
        return getPref("config_day_night_theme_changed", Integer.valueOf(0)).intValue() == 1;
    }

    public void saveDayNightThemeChanged(boolean changed) {
        savePref("config_day_night_theme_changed", Integer.valueOf(changed ? 1 : 0));
    }

    public void saveFontSize(int level) {
        savePref("config_fontsize", Integer.valueOf(level));
    }

    public int getFontSize() {
        return getPref("config_fontsize", Integer.valueOf(1));
    }

    public void saveBrowserFontSize(int level) {
        savePref("config_browser_fontsize", Integer.valueOf(level));
    }

    public int getBrowserFontSize() {
        return getPref("config_browser_fontsize", Integer.valueOf(0));
    }

    public void saveBrowserLevel(int level) {
        savePref("config_browser_level", Integer.valueOf(level));
    }

    public int getBrowserLevel() {
        return getPref("config_browser_level", Integer.valueOf(0));
    }

    public boolean isFirtLevelSet() {
        // These one-time flags read "true" until their setter stores "false"; each key is compared
        // by exact string match.
        return "true".equals(getPref("config_levelset_v1.0.4", "true"));
    }

    public void setFirtLevelSet() {
        savePref("config_levelset_v1.0.4", "false");
    }

    public boolean isWhatsNew() {
        return "true".equals(getPref("config_whatsnew_v1.0", "true"));
    }

    public void setWhatsNewFirst() {
        savePref("config_whatsnew_v1.0", "false");
    }


    public boolean isFirstCatchTips() {
        return "true".equals(getPref("config_catchwordtip_v1.2.0", "true"));
    }

    public void saveFirstCatchTips() {
        savePref("config_catchwordtip_v1.2.0", "false");
    }

    public boolean isFirstBookCatchTips() {
        return "true".equals(getPref("config_book_catchwordtip_v1.0.0", "true"));
    }

    public void saveFirstBookCatchTips() {
        savePref("config_book_catchwordtip_v1.0.0", "false");
    }


}
