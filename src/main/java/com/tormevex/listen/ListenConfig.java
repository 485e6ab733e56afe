package com.tormevex.listen;

/**
 * Feature switches of the listening player. Follow-read is off: the player has no follow-read of
 * its own (ListenSettingDialog.toFollowRead does nothing).
 */
public class ListenConfig {
    /**
     * Non-final statics, so they can be switched at run time and are not inlined as constants.
     */
    public static boolean supportListenFollow = false;
    public static boolean supportListenComment = true;
    public static boolean supportListenShare = true;
}
