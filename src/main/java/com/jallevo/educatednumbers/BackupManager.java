/*
 * Keeps one backup file of the draw database in the app's private files directory and restores or
 * clears tables from it. backup writes a full copy with SQLite VACUUM INTO. restore attaches that
 * copy and replaces the contents of the two tables it is given. deleteArchive empties the
 * secondary table. The restore button is enabled only while the backup file exists, so
 * setupButtons must run again after each backup.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class BackupManager {
	private final Activity activity;
	private final String databaseName;

	public BackupManager(Activity activity, String databaseName, Page page, View rootView, boolean enabled) {
		this.activity = activity;
		this.databaseName = databaseName;
	}

	/**
	 * The backup is the database name with ".bak" appended, kept beside the app's other private
	 * files.
	 */
	static File backupFile(Activity a, String databaseName) {
		return new File(a.getFilesDir(), databaseName + ".bak");
	}

	public void backup(Button btnBackup, Button btnRestore, Button btnDeleteArchive) {
		File file = backupFile(activity, databaseName);
		// VACUUM INTO fails when the target file already exists and is not empty, so the old
		// backup is removed first.
		file.delete();
		SQLiteDatabase db = AppUtils.openDatabase(activity, null, databaseName);
		// Writes a compacted copy of the whole database to the bound path in one statement.
		db.execSQL("vacuum into ?", new Object[]{file.getPath()});
		db.close();
		Toast.makeText(activity, R.string.backupDone, Toast.LENGTH_SHORT).show();
		setupButtons(btnBackup, btnRestore, btnDeleteArchive);
	}

	/**
	 * Only the restore button depends on the backup file; the other two are left as they are.
	 */
	public void setupButtons(Button btnBackup, Button btnRestore, Button btnDeleteArchive) {
		btnRestore.setEnabled(backupFile(activity, databaseName).exists());
	}

	/**
	 * Attaches the backup under the schema name "bak". Each table is emptied and refilled with
	 * select *, so the live table and the backup must have the same columns in the same order.
	 * Closing the database also drops the attachment.
	 */
	public static void restore(Activity a, Page page, String databaseName, View rootView, boolean enabled,
			String primaryTable, String secondaryTable) {
		SQLiteDatabase db = AppUtils.openDatabase(a, page, databaseName);
		db.execSQL("attach database ? as bak", new Object[]{backupFile(a, databaseName).getPath()});
		for (String table : new String[]{primaryTable, secondaryTable}) {
			db.delete(table, null, null);
			db.execSQL("insert into " + table + " select * from bak." + table);
		}
		db.close();
		Toast.makeText(a, R.string.restoreDone, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Removes every row of the secondary table and leaves the primary table untouched.
	 */
	public static void deleteArchive(Activity a, Page page, String databaseName, View rootView, boolean enabled,
			String primaryTable, String secondaryTable) {
		SQLiteDatabase db = AppUtils.openDatabase(a, page, databaseName);
		db.delete(secondaryTable, null, null);
		db.close();
		Toast.makeText(a, R.string.archiveDeleted, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reflects connectivity only at the moment of the call; the button is not updated later.
	 */
	public static void setupUpdateButton(Activity a, Button btnUpdate, View rootView) {
		btnUpdate.setEnabled(new ConnectionChecker(a).isConnected());
	}

	/**
	 * Shows the version name together with the server address in effect, after any override from
	 * server().
	 */
	public static void showInfo(Activity a, View rootView, String url, String versionName) {
		((TextView) rootView.findViewById(R.id.infoText)).setText(a.getString(R.string.info, versionName, AppUtils.server(url)));
	}
}
