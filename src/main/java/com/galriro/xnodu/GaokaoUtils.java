/*
 * Counts whole days from now until the first listed date not yet passed, rounding up. When every
 * listed date has passed, it falls back to a day difference wrapped into 0 to 364.
 */
package com.galriro.xnodu;

import com.tormevex.base.util.TimeUtil;

public class GaokaoUtils {

	public static int getDefault() {
		String date = "2017-06-07";
		long time = TimeUtil.getDate(date);
		long now = System.currentTimeMillis();
		int day = (int) ((time - now) / (1000 * 60 * 60 * 24));
		// Folds a negative difference into 0..364, for example −10 gives (−10 % 365 + 365) % 365 =
		// 355.
		day = (day % 365 + 365) % 365;
		return day;
	}

	public static int getDayIntervalToGaokao() {
		int day = 0;
		String date[] = new String[] { "2017-06-07", "2018-06-07", "2019-06-07", "2020-06-07",
				"2021-06-07", "2022-06-07" };
		for (String d : date) {
			double time = TimeUtil.getDate(d);
			long now = System.currentTimeMillis();
			if (time >= now) {
				day = (int) Math.ceil((time - now) / (1000 * 60 * 60 * 24.));

				return day;
			}
		}
		day = getDefault();
		return day;
	}
}
