/*
 * Carries the context and database name StatsCalculator needs to open the database.
 */
package com.jallevo.educatednumbers;

import android.content.Context;

public class StatisticsParams {
	public final Context context;
	public final String databaseName;

	public StatisticsParams(Context context, String databaseName) {
		this.context = context;
		this.databaseName = databaseName;
	}
}
