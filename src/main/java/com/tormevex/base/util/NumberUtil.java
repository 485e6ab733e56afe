package com.tormevex.base.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberUtil {

    /** A size with at most two decimals, e.g. 2.5 gives "2.5", 2.456 gives "2.46", 0 gives "0". */
    public static String getDiskSize(double size) {
        // English symbols keep the decimal separator a dot whatever the device locale.
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(size);
    }
}
