/*
 * Writes CSV files to the app's external files directory: the whole draws table, or the statistics
 * rows currently shown. Both go through write, which overwrites a file with the same name and
 * reports the path in a toast, or the exception in a dialog.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Exporter {
	public static void exportDraws(Activity a, Page page, String databaseName) {
		SQLiteDatabase db = AppUtils.openDatabase(a, page, databaseName);
		Cursor c = db.rawQuery("select * from draws order by drawID", null);
		// The header comes from the cursor's column names, so the columns follow the table's
		// order.
		StringBuilder csv = new StringBuilder(TextUtils.join(",", c.getColumnNames())).append('\n');
		while (c.moveToNext()) {
			// A NULL column makes getString return null, which StringBuilder appends as the text
			// "null".
			for (int i = 0; i < c.getColumnCount(); i++) csv.append(i > 0 ? "," : "").append(c.getString(i));
			csv.append('\n');
		}
		c.close();
		db.close();
		write(a, "draws.csv", csv);
	}

	public static void exportStatistics(Activity a, StatisticsAdapter adapter, View rootView) {
		StringBuilder csv = new StringBuilder("pattern,hits,lastAppearDrawID\n");
		// Rows keep the order last shown, and the file is named after the current view, for
		// example "allocations.csv".
		for (int[] row : adapter.rows) csv.append(row[0]).append(',').append(row[1]).append(',').append(row[2]).append('\n');
		write(a, adapter.view + ".csv", csv);
	}

	static void write(Activity a, String name, CharSequence csv) {
		File file = new File(a.getExternalFilesDir(null), name);
		// FileWriter truncates an existing file, so each export replaces the previous one.
		try (FileWriter out = new FileWriter(file)) {
			out.append(csv);
			Toast.makeText(a, a.getString(R.string.exported, file.getPath()), Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Dialogs.showMessage(a, e.toString());
		}
	}
}
