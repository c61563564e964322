/*
 * Models one lottery draw and converts it between JSON, cursor rows, typed text and table rows. It
 * also holds the dialog that offers the next user level. DrawData can be built from whatever
 * source the caller has, and save writes it back with replace-on-conflict, so saving the same draw
 * ID again overwrites the earlier row. The upgrade dialog stores the new level in preferences and
 * recreates the activity so every screen is rebuilt for that level.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Toast;

import org.json.JSONObject;

import java.util.Arrays;


public class AppHelper {

	//One draw: from the server's or a push message's JSON, a table row or the add-draw dialog
	public static class DrawData {
		/**
		 * Key of the row; save replaces any existing row that has this ID.
		 */
		public int drawID;
		public String drawDate;
		public int[] numbers;

		public DrawData(int drawID, String drawDate, int[] numbers) {
			this.drawID = drawID;
			this.drawDate = drawDate;
			this.numbers = numbers;
		}

		/**
		 * A missing key gives 0 for the ID and an empty string for the other two, and parseNumbers
		 * turns the empty string into an empty array.
		 */
		public DrawData(JSONObject json) {
			this(json.optInt("drawID"), json.optString("drawDate"), parseNumbers(json.optString("numbers")));
		}

		/**
		 * Always reads exactly seven number columns, n1 to n7, and throws if any is missing.
		 * drawDate is optional: when the cursor has no such column, getColumnIndex returns -1 and
		 * the date stays null.
		 */
		public DrawData(Cursor c) {
			drawID = c.getInt(c.getColumnIndexOrThrow("drawID"));
			int date = c.getColumnIndex("drawDate");
			drawDate = date < 0 ? null : c.getString(date);
			numbers = new int[7];
			for (int i = 0; i < 7; i++) numbers[i] = c.getInt(c.getColumnIndexOrThrow("n" + (i + 1)));
		}

		/**
		 * Splits on any run of spaces, commas or semicolons, so " 3, 7;12 " gives {3, 7, 12}.
		 * Blank text splits into a single empty part and returns an empty array. A part that is
		 * not an integer throws NumberFormatException, which addNewDraw catches.
		 */
		public static int[] parseNumbers(String text) {
			String[] parts = text.trim().split("[\\s,;]+");
			if (parts[0].isEmpty()) return new int[0];
			int[] numbers = new int[parts.length];
			for (int i = 0; i < parts.length; i++) numbers[i] = Integer.parseInt(parts[i]);
			return numbers;
		}

		public String numbersText() {
			// Arrays.toString gives "[3, 7, 12]", and the regex strips both brackets, leaving "3,
			// 7, 12".
			return Arrays.toString(numbers).replaceAll("[]\\[]", "");
		}

		/**
		 * A null date is left out of the values, and only as many n columns are written as there
		 * are numbers. CONFLICT_REPLACE deletes a row that clashes on a unique key before
		 * inserting, so columns not written here do not keep old values.
		 */
		public void save(SQLiteDatabase db, String table) {
			ContentValues v = new ContentValues();
			v.put("drawID", drawID);
			if (drawDate != null) v.put("drawDate", drawDate);
			for (int i = 0; i < numbers.length; i++) v.put("n" + (i + 1), numbers[i]);
			db.insertWithOnConflict(table, null, v, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	public static void showUpgradeDialog(final Activity activity, final PurchaseHelper purchaseHelper,
			Object purchaseInfo, Object versionInfo, Object options, int userLevel, View rootView) {
		// Offers the level just above the current one; for example, userLevel 1 asks about level
		// 2. It is final so the button lambda can capture it.
		final int level = userLevel + 1;
		new AlertDialog.Builder(activity)
				.setMessage(activity.getString(R.string.upgradeQuestion, level))
				.setPositiveButton(R.string.upgrade, (dialog, which) -> {
					if (purchaseHelper.purchase(level)) {
						// Written only after purchase reports success; otherwise the level stays
						// unchanged and only a toast is shown.
						AppUtils.getPreferences(activity).edit().putInt("savedUserLevel", level).apply();
						activity.recreate();
					} else {
						Toast.makeText(activity, R.string.purchaseNotCompleted, Toast.LENGTH_LONG).show();
					}
				}).show();
	}
}
