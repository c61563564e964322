/*
 * Saves a JSON draw, replacing any row with the same ID, then returns the numbers of the newest
 * secondary-table row by draw ID, which need not be for the same draw. The result is an empty
 * array when that table is empty. The caller owns the database handle; it is not closed here.
 */
package com.jallevo.gosloto749numbers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallevo.educatednumbers.AppHelper;

import org.json.JSONObject;

//Saves a draw from the number server or a push message into the primary table
public class DrawStore {
	private final SQLiteDatabase database;

	public static class SaveResult {
		public int[] userNumbers = new int[0];
	}

	public DrawStore(SQLiteDatabase database) {
		this.database = database;
	}

	public SaveResult saveDraw(JSONObject json) {
		new AppHelper.DrawData(json).save(database, MainActivityFragment.getPrimaryTable());
		SaveResult result = new SaveResult();
		Cursor c = database.rawQuery("select * from " + MainActivityFragment.getSecondaryTable()
				+ " order by drawID desc limit 1", null);
		// DrawData needs the n1 to n7 columns here.
		if (c.moveToFirst()) result.userNumbers = new AppHelper.DrawData(c).numbers;
		c.close();
		return result;
	}
}
