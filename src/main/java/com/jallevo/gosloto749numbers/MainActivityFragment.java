/*
 * Sets up the app's one activity and routes its screens and draw downloads. onCreate reads the
 * package version, builds the Theme and a Page from the saved user level, checks connectivity
 * once, and shows the draw list; the options menu then swaps the content fragment for one of four
 * screens. The static fields are shared with the package's other classes and are filled in
 * onCreate, so getVersionName throws until onCreate has run. The remote check, the internet update
 * and the reinsert all go through download, which fetches draws in a background task, saves them
 * with DrawStore and then runs a callback on the main thread only on success.
 */
package com.jallevo.gosloto749numbers;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.jallevo.educatednumbers.AppUtils;
import com.jallevo.educatednumbers.AppVersion;
import com.jallevo.educatednumbers.BackupManager;
import com.jallevo.educatednumbers.ConnectionChecker;
import com.jallevo.educatednumbers.Dialogs;
import com.jallevo.educatednumbers.DrawListView;
import com.jallevo.educatednumbers.Page;
import com.jallevo.educatednumbers.PurchaseHelper;
import com.jallevo.educatednumbers.StatisticsParams;
import com.jallevo.educatednumbers.Theme;

import org.json.JSONArray;

//The start: builds the page and the theme, and shows the screens that the options menu opens
public class MainActivityFragment extends Activity {
	/**
	 * Database file name that getStatisticsParams, doInternetUpdate and download all pass to
	 * AppUtils.openDatabase.
	 */
	static final String DATABASE = "jallevo.gosloto749numbers.db";
	static Page currentPage;
	static Theme theme;
	static AppVersion versionInfo;
	static Object purchaseInfo, statsInfo, drawInfo;
	/**
	 * Set only in onCreate, so isRemoteEnabled reports connectivity as it was when the activity
	 * was last created.
	 */
	private static boolean remoteEnabled;
	/**
	 * One helper per activity instance; getPurchaseHelper always returns this same object.
	 */
	private final PurchaseHelper purchaseHelper = new PurchaseHelper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Looks up this app's own package; if that fails, the version falls back to an empty
			// name and code 0.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionInfo = new AppVersion(info.versionName, info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			versionInfo = new AppVersion("", 0);
		}
		theme = new Theme(ScreenFactory.getColors(this));
		// With no saved "savedUserLevel" preference the page is built for level 1.
		currentPage = new ScreenFactory().createPage(AppUtils.getPreferences(this).getInt("savedUserLevel", 1),
				this, versionInfo);
		remoteEnabled = new ConnectionChecker(this).isConnected();
		// A null notice leaves the action bar's subtitle as it was.
		if (currentPage.notice != null) getActionBar().setSubtitle(currentPage.notice);
		// On recreation the fragment manager restores the shown screen itself; replacing it here
		// would reset the user to the draw list.
		if (savedInstanceState == null) show(new DrawListFragment());
	}

	private void show(Fragment fragment) {
		// Replacing in android.R.id.content keeps one screen in the container, and
		// checkRemoteForNewDraw looks up the current screen by that same id.
		getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The up arrow and the draws item both lead back to the draw list.
		if (id == android.R.id.home || id == R.id.actionBar_draws) {
			show(new DrawListFragment());
		} else if (id == R.id.actionBar_allocations) {
			show(new AllocationsFragment());
		} else if (id == R.id.actionBar_combinations) {
			show(new CombinationsFragment());
		} else if (id == R.id.actionBar_data) {
			show(new DataInfoFragment());
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Of the arguments, only up is used: it turns the action bar's up arrow on or off.
	 */
	void setScreen(int screen, boolean up) {
		getActionBar().setDisplayHomeAsUpEnabled(up);
	}

	static void trackScreen(Activity activity, String name) {
		AppUtils.log("screen", name);
	}

	static String getPrimaryTable() {
		return "draws";
	}

	static String getSecondaryTable() {
		return "userDraws";
	}

	static boolean isRemoteEnabled() {
		return remoteEnabled;
	}

	static String getVersionName() {
		return versionInfo.versionName;
	}

	StatisticsParams getStatisticsParams() {
		return new StatisticsParams(this, DATABASE);
	}

	PurchaseHelper getPurchaseHelper() {
		return purchaseHelper;
	}

	/**
	 * after becomes the highest id given, or 0 when drawIds is empty; e.g. {7901, 7902} gives
	 * 7902, so only later draws are requested. The callback casts the shown fragment to
	 * DrawListView, so it needs a screen that implements it.
	 */
	void checkRemoteForNewDraw(Activity activity, int[] drawIds, View rootView, boolean showStats) {
		int after = 0;
		for (int id : drawIds) after = Math.max(after, id);
		download(after, false, () -> ((DrawListView) getFragmentManager().findFragmentById(android.R.id.content)).loadDraws());
	}

	void doInternetUpdate(Activity activity, final BackupManager backupHelper, final Button btnBackup,
			final Button btnRestore, final Button btnDeleteUserArchive) {
		SQLiteDatabase db = AppUtils.openDatabase(this, currentPage, DATABASE);
		// ifnull turns an empty table into 0, so every draw the server has is requested; the long
		// result is narrowed to int.
		int after = (int) DatabaseUtils.longForQuery(db, "select ifnull(max(drawID), 0) from " + getPrimaryTable(), null);
		// Closed here because download opens its own connection on the background thread.
		db.close();
		download(after, false, () -> backupHelper.setupButtons(btnBackup, btnRestore, btnDeleteUserArchive));
	}

	void reinsertDrawData(Object activity, Object backupHelper, Object btnRestore, Object options) {
		// after 0 with replace set: the stored draws are deleted and every draw from the server is
		// saved; no callback work follows.
		download(0, true, () -> { });
	}

	//Saves the draws after the given one, in place of the stored ones when replace is set
	private void download(final int after, final boolean replace, final Runnable done) {
		// doInBackground runs off the main thread and hands back either the draw count or the
		// caught Exception; onPostExecute runs on the main thread and tells the two apart with
		// instanceof.
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				SQLiteDatabase db = null;
				try {
					// A network error or a body that is not a JSON array throws and lands in the
					// catch below.
					JSONArray draws = new JSONArray(AppUtils.request(AppUtils.SERVER + "/draws?after=" + after, null));
					db = AppUtils.openDatabase(getApplicationContext(), currentPage, DATABASE);
					// The delete runs before any save, so after a successful replace the table
					// holds exactly the fetched draws.
					if (replace) db.delete(getPrimaryTable(), null, null);
					// Each draw gets its own DrawStore, all writing through the same open
					// database.
					for (int i = 0; i < draws.length(); i++) new DrawStore(db).saveDraw(draws.getJSONObject(i));
					db.close();
					return draws.length();
				} catch (Exception e) {
					// db is still null when the request or the parse failed, so there is nothing
					// to close then.
					if (db != null) db.close();
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result instanceof Exception) {
					// The dialog shows the downloadFailed text with the exception's toString on
					// the next line.
					Dialogs.showMessage(MainActivityFragment.this, getString(R.string.downloadFailed) + "\n" + result);
				} else {
					// drawsReceived is formatted with the count, e.g. 2 gives "2 new draws
					// received." in the tests; done runs only after this toast.
					Toast.makeText(MainActivityFragment.this, getString(R.string.drawsReceived, result), Toast.LENGTH_LONG).show();
					done.run();
				}
			}
		}.execute();
	}
}
