package com.jallevo.gosloto749numbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.jallevo.educatednumbers.AppUtils;
import com.jallevo.stubs.NumberServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

//Starts the app as its launcher does, against the number server's stand-in, and runs each screen's jobs
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	static final String DRAWS = "insert into draws values (7901,'2026-12-14 19:30',2,11,17,24,30,38,45),(7902,'2026-12-14 21:30',5,9,13,22,27,41,48)";
	static final String USER = "insert into userDraws values (7902,5,9,13,22,27,1,2)";
	static String server;
	MainActivityFragment activity;

	@Test
	public void menuOpensEachScreen() {
		start(R.id.actionBar_draws);
		assertEquals("Version 1.0", activity.getActionBar().getSubtitle());
		int[] items = {R.id.actionBar_allocations, R.id.actionBar_combinations, R.id.actionBar_data, R.id.actionBar_draws};
		String[] screens = {"AllocationsFragment", "CombinationsFragment", "DataInfoFragment", "DrawListFragment"};
		for (int i = 0; i < items.length; i++) {
			menu(items[i]);
			var screen = activity.getFragmentManager().findFragmentById(android.R.id.content);
			assertEquals(screens[i], screen.getClass().getSimpleName());
			assertTrue(screen.getView().isShown());
		}
	}

	//Helpers

	@Before
	public void useServer() throws Exception {
		if (server == null) server = "http://127.0.0.1:" + NumberServer.start(0, "stubs/draws.json").getAddress().getPort();
		System.setProperty("numbers.server", server);
	}

	void start(int menuItem) {
		activity = Robolectric.buildActivity(MainActivityFragment.class).setup().get();
		menu(menuItem);
	}

	void menu(int item) {
		shadowOf(activity).clickMenuItem(item);
		idle();
	}

	<T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			LockSupport.parkNanos(10_000_000);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static long count(String table, String... statements) {
		SQLiteDatabase db = AppUtils.openDatabase(RuntimeEnvironment.getApplication(), null, MainActivityFragment.DATABASE);
		for (String s : statements) db.execSQL(s);
		long rows = DatabaseUtils.queryNumEntries(db, table);
		db.close();
		return rows;
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static String message() {
		return dialog() == null ? "" : shadowOf(dialog()).getMessage().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	void submit(int menuItem, String... fields) {
		menu(menuItem);
		View form = shadowOf(dialog()).getView();
		for (int i = 0; i < fields.length; i++) {
			((EditText) (form instanceof EditText ? form : ((ViewGroup) form).getChildAt(i))).setText(fields[i]);
		}
		click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
	}

	static void click(View v) {
		v.performClick();
		idle();
	}
}
