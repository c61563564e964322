/*
 * For a tapped statistics item k, shows pattern k's allocation and combination hits and marks
 * those that the newest draw has.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;

public class PopupWindows {
	public static void show(Activity a, Page page, AppHelper.DrawData currentDraw, int viewId, int[][] stats,
							StatisticsParams params, Object options) {
		int k = 0;
		while (k < StatisticsAdapter.ITEMS.length && StatisticsAdapter.ITEMS[k] != viewId) k++;
		if (k == StatisticsAdapter.ITEMS.length) return;
		// -1 when there is no current draw, so neither count can equal any k.
		int low = -1, odd = -1;
		if (currentDraw != null) {
			low = odd = 0;
			for (int n : currentDraw.numbers) {
				// Integer division: with 49, numbers up to 24 count as low.
				if (n <= page.config.highestNumber / 2) low++;
				odd += n % 2;
			}
		}
		String pattern = k + "-" + (page.config.drawnCount - k);
		String inNewest = " " + a.getString(R.string.inNewestDraw);
		Dialogs.showMessage(a, pattern + "\n" + a.getString(R.string.popupAllocation, stats[0][k]) + (low == k ? inNewest : "")
				+ "\n" + a.getString(R.string.popupCombination, stats[1][k]) + (odd == k ? inNewest : ""));
	}
}
