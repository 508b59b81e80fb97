/*
 * Converts dp to pixels, rounding to the nearest pixel: density 2.0 and 10.3 dp give 20.6 + 0.5 =
 * 21.1, which truncates to 21.
 */
package com.weltaria.common.utils;

import android.content.Context;

public class CommonUtil {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
