/*
 * Reads the showStats preference, which is true when it was never set.
 */
package com.jallevo.educatednumbers;

import android.content.Context;

public class StatsPreferences {
	public static boolean isEnabled(Context ctx) {
		return AppUtils.getPreferences(ctx).getBoolean("showStats", true);
	}
}
