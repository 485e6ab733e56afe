/*
 * Holds public static feature switches, all on by default, that any code can change.
 */
package com.tormevex.read;

public class ReadConfig  {
    public static boolean isShowLevel = true;
    public static boolean supportComment = true;
    public static boolean supportShare = true;
    public static boolean isIndexHeadExist = true;

}
