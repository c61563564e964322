/*
 * Reads single draws for the newest-draw display and for the result dialog of a tapped draw.
 * showDrawResult loads the drawn numbers and the user's numbers for one ID, counts the matches and
 * looks up the prize rank in the given map. read opens and closes the database on each call and
 * returns null when no row matches.
 */
package com.jallevo.gosloto749numbers;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.jallevo.educatednumbers.AppHelper;
import com.jallevo.educatednumbers.AppUtils;
import com.jallevo.educatednumbers.AppVersion;
import com.jallevo.educatednumbers.Dialogs;
import com.jallevo.educatednumbers.Page;

import java.util.Map;

public class ExtendedStatistics {
	private final Activity activity;
	private final String databaseName;

	public ExtendedStatistics(Activity activity, String databaseName, Page page, AppVersion versionInfo,
			Object options, View rootView) {
		this.activity = activity;
		this.databaseName = databaseName;
	}

	public AppHelper.DrawData getCurrentDraw() {
		// Null when the primary table is empty.
		return read(MainActivityFragment.getPrimaryTable(), "order by drawID desc limit 1");
	}

	public void showDrawResult(Map<Integer, String> ranks, String drawID, String time, String type,
			String drawDate, boolean drawHasGeneratedNotification) {
		AppHelper.DrawData draw = read(MainActivityFragment.getPrimaryTable(), "where drawID = ?", drawID);
		AppHelper.DrawData user = read(MainActivityFragment.getSecondaryTable(), "where drawID = ?", drawID);
		// type is the tapped row's text, as DrawListHelper passes it, followed by a blank line.
		String message = type + "\n\n";
		if (user == null) {
			message += activity.getString(R.string.noUserNumbers);
		} else {
			int matches = 0;
			// Counts each user number that appears among the drawn ones. Since check rejects
			// repeats, each counts at most once: user {1, 2, 3} against drawn numbers containing 2
			// and 3 gives 2.
			for (int u : user.numbers) for (int n : draw.numbers) if (u == n) matches++;
			// A count with no rank in the map shows noWin.
			String rank = ranks.get(matches);
			message += activity.getString(R.string.userChosenNumbersTitle) + ": " + user.numbersText() + "\n"
					+ activity.getString(R.string.matches, matches,
					rank == null ? activity.getString(R.string.noWin) : rank);
		}
		Dialogs.showMessage(activity, message);
	}

	private AppHelper.DrawData read(String table, String clause, String... args) {
		SQLiteDatabase db = AppUtils.openDatabase(activity, null, databaseName);
		Cursor c = db.rawQuery("select * from " + table + " " + clause, args);
		// Only the first row is used.
		AppHelper.DrawData draw = c.moveToFirst() ? new AppHelper.DrawData(c) : null;
		c.close();
		db.close();
		return draw;
	}
}
