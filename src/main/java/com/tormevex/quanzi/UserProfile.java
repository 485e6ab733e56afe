package com.tormevex.quanzi;

import com.google.gson.annotations.Expose;

/**
 * The signed-in user's circle profile: coins, and how many one follows and is followed by.
 */
public class UserProfile {
    /**
     * All primitives, so missing values read as 0 rather than null.
     */
    @Expose
    private long userId;
    @Expose
    private int goldCoins;
    @Expose
    private int silverCoins;
    @Expose
    private int friendCount;
    @Expose
    private int toFriendCount;

    public long getUserId() {
        return userId;
    }

    public int getGoldCoins() {
        return goldCoins;
    }

    public int getSilverCoins() {
        return silverCoins;
    }

    public int getFriendCount() {
        return friendCount;
    }

    public int getToFriendCount() {
        return toFriendCount;
    }
}
