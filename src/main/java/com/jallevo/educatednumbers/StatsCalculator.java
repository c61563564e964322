/*
 * Reads hit counts for every pattern from both views into two rows of length drawnCount + 1, so
 * patterns 0 to drawnCount each have a slot and those without a row stay 0.
 */
package com.jallevo.educatednumbers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class StatsCalculator {
	//[0][k]: hits of allocation k, [1][k]: hits of combination k
	public static int[][] calculate(StatisticsParams params, PageContext pageContext, boolean all) {
		int[][] stats = new int[2][pageContext.page.config.drawnCount + 1];
		SQLiteDatabase db = AppUtils.openDatabase(params.context, pageContext.page, params.databaseName);
		String[] views = {"allocations", "combinations"};
		for (int i = 0; i < views.length; i++) {
			Cursor c = db.rawQuery("select pattern, hits from " + views[i], null);
			while (c.moveToNext()) stats[i][c.getInt(0)] = c.getInt(1);
			c.close();
		}
		db.close();
		return stats;
	}
}
