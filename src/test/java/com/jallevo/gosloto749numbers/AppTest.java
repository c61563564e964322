/*
 * Runs the app under Robolectric against a local NumberServer loaded from stubs/draws.json. Each
 * test builds a fresh activity, opens a screen through the options menu and checks the views,
 * dialogs, toasts and database rows that result. The helpers at the end hold the shared mechanics:
 * start builds the activity and clicks a menu item, count runs SQL straight on the app's database
 * and returns a table's row count, waitFor polls while draining the main looper so background
 * results reach the views, and message and toast read the latest dialog and toast. The server
 * starts once per JVM, and its URL is written to the numbers.server property before every test,
 * which undoes the change checkRemoteFetchesNewDraws makes.
 */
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
import android.view.MotionEvent;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

//Starts the app as its launcher does, against the number server's stand-in, and runs each screen's jobs
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * Expected texts depend on these numbers: 7902's 5, 9, 13, 22, 27, 41, 48 has four numbers up
	 * to 24 and three above (Low-High 4-3) and five odd, two even (Odd-Even 5-2); 7901 is also 4-3
	 * but Odd-Even 3-4.
	 */
	static final String DRAWS = "insert into draws values (7901,'2026-12-14 19:30',2,11,17,24,30,38,45),(7902,'2026-12-14 21:30',5,9,13,22,27,41,48)";
	/**
	 * The user's numbers for 7902 share 5, 9, 13, 22 and 27 with that draw, which gives the five
	 * matches that tapShowsRank expects.
	 */
	static final String USER = "insert into userDraws values (7902,5,9,13,22,27,1,2)";
	/**
	 * Static so the server started by the first test serves all later ones.
	 */
	static String server;
	MainActivityFragment activity;

	@Test
	public void menuOpensEachScreen() {
		start(R.id.actionBar_draws);
		assertEquals("Version 1.0", activity.getActionBar().getSubtitle());
		// Items and screen class names pair up by index; the draw list comes last, so returning to
		// it is checked too.
		int[] items = {R.id.actionBar_allocations, R.id.actionBar_combinations, R.id.actionBar_data, R.id.actionBar_draws};
		String[] screens = {"AllocationsFragment", "CombinationsFragment", "DataInfoFragment", "DrawListFragment"};
		for (int i = 0; i < items.length; i++) {
			menu(items[i]);
			var screen = activity.getFragmentManager().findFragmentById(android.R.id.content);
			assertEquals(screens[i], screen.getClass().getSimpleName());
			assertTrue(screen.getView().isShown());
		}
	}

	//Draw list (screen 3)

	ListView openDraws() {
		// The rows are inserted before the activity starts, so its first load already sees both
		// draws and the user row.
		count("draws", DRAWS, USER);
		start(R.id.actionBar_draws);
		ListView list = view(R.id.drawList);
		// The list is filled asynchronously; waitFor pumps the main looper until a row appears.
		waitFor(() -> list.getCount() > 0);
		return list;
	}

	@Test
	public void listShowsDrawsNewestFirst() {
		// Row 0 is 7902, the later draw; "[your numbers]" marks a draw that has a userDraws row.
		assertEquals("7902   12/14/26 9:30 PM\n5, 9, 13, 22, 27, 41, 48\nLow-High 4-3, Odd-Even 5-2  [your numbers]",
				openDraws().getItemAtPosition(0).toString());
		// With usrChooseStats off, a fresh activity shows a dialog on the draw screen instead of
		// the list.
		AppUtils.getPreferences(activity).edit().putBoolean("usrChooseStats", false).commit();
		start(R.id.actionBar_draws);
		assertEquals("Draw data is turned off.", message());
	}

	@Test
	public void tapShowsRank() {
		shadowOf(openDraws()).performItemClick(0);
		assertTrue(message().endsWith("Numbers you chose: 5, 9, 13, 22, 27, 1, 2\n5 matches: Rang 3"));
	}

	@Test
	public void searchShowsDrawOrMessage() {
		ListView list = openDraws();
		// 7000 is not among the fixtures and gives a dialog; 7901 is, and narrows the list to that
		// one draw.
		submit(R.id.actionBar_search, "7000");
		assertEquals("No such draw.", message());
		submit(R.id.actionBar_search, "7901");
		assertEquals(1, list.getCount());
		assertTrue(list.getItemAtPosition(0).toString().startsWith("7901"));
	}

	@Test
	public void addDrawSavesAndReloads() {
		ListView list = openDraws();
		// Fields in form order: draw id, date, the draw's numbers and the user's numbers; spaces
		// and commas are both accepted as separators.
		submit(R.id.actionBar_addNewDraw, "7903", "2026-12-15 12:30", "1 8 19 26 33 40 47", "1,2,3,4,5,6,7");
		waitFor(() -> list.getCount() == 3);
		assertTrue(list.getItemAtPosition(0).toString().matches("(?s)7903 .*\\[your numbers]"));
	}

	@Test
	public void addDrawRejectsWrongEntries() {
		openDraws();
		// Each case is id, draw numbers, user numbers and expected message: empty id, six numbers,
		// 50 out of range, a repeated 6, eight user numbers.
		String[][] cases = {{"", "1 2 3 4 5 6 7", "", "Numbers only, please."}, {"7", "1 2 3 4 5 6", "", "Wrong count of numbers."},
				{"7", "1 2 3 4 5 6 50", "", "Numbers go from 1 to 49."}, {"7", "1 2 3 4 5 6 6", "", "A number is repeated."},
				{"7", "1 2 3 4 5 6 7", "1 2 3 4 5 6 7 8", "Wrong count of numbers."}};
		for (String[] c : cases) {
			submit(R.id.actionBar_addNewDraw, c[0], "2026-12-15 12:30", c[1], c[2]);
			assertEquals(c[3], message());
		}
		// None of the wrong entries was saved, so only the two fixtures remain.
		assertEquals(2, count("draws"));
	}

	@Test
	public void checkRemoteFetchesNewDraws() {
		ListView list = openDraws();
		menu(R.id.actionBar_checkRemoteForNewDraw);
		// The list going from 2 to 4 rows and the toast's count show that the server sent two
		// draws above 7902.
		waitFor(() -> list.getCount() == 4);
		assertEquals("2 new draws received.", toast());
		// A server at loopback port 1 is expected to refuse, so the second check ends in
		// download's failure dialog.
		System.setProperty("numbers.server", "http://127.0.0.1:1");
		menu(R.id.actionBar_checkRemoteForNewDraw);
		waitFor(() -> message().startsWith("Fetching draws failed."));
	}

	@Test
	public void exportWritesDraws() throws Exception {
		openDraws();
		menu(R.id.actionBar_exportData);
		File file = new File(activity.getExternalFilesDir(null), "draws.csv");
		assertEquals("Exported to " + file, toast());
		// The CSV starts with its header, then the rows oldest first.
		assertTrue(Files.readString(file.toPath()).startsWith("drawID,drawDate,n1,n2,n3,n4,n5,n6,n7\n7901,2026-12-14 19:30,2,11,"));
	}

	//Statistics (screens 5 and 6)

	void openStatistics(int menuItem) {
		// The fixtures are inserted only into an empty table, so a second call in the same test
		// leaves the rows as they are.
		if (count("draws") == 0) count("draws", DRAWS);
		start(menuItem);
		// row of three empty cells is three spaces, length 3, so a longer text means item5 has
		// been filled.
		waitFor(() -> row(R.id.item5).length() > 3);
	}

	/**
	 * Joins the first three cells of a row (pattern, hits, last draw id), each followed by a
	 * space.
	 */
	String row(int id) {
		String text = "";
		for (int i = 0; i < 3; i++) text += ((TextView) ((ViewGroup) view(id)).getChildAt(i)).getText() + " ";
		return text;
	}

	@Test
	public void allocationsShowHitsAndHideRowsOnFreePage() {
		openStatistics(R.id.actionBar_allocations);
		// Both fixtures are Low-High 4-3, so it has 2 hits with 7902 the newest; no draw is 5-2,
		// so that row shows 0 hits and draw 0.
		assertEquals("4-3 2 7902 ", row(R.id.item4));
		assertEquals("5-2 0 0 ", row(R.id.item5));
		// On a level-1 page item0 is hidden.
		assertEquals(View.GONE, view(R.id.item0).getVisibility());
	}

	@Test
	public void combinationsShowTheirOwnHits() {
		openStatistics(R.id.actionBar_combinations);
		// Only 7901 (odd 11, 17, 45; even 2, 24, 30, 38) is Odd-Even 3-4.
		assertEquals("3-4 1 7901 ", row(R.id.item3));
	}

	//A header sorts ascending by its column, the same header again flips the direction
	@Test
	public void headerSortsRows() {
		openStatistics(R.id.actionBar_allocations);
		ViewGroup rows = view(R.id.itemContainer);
		// Each step is the header to click, a row position and the row id expected there; the hits
		// sort leaves item4, with the most hits (2), last of the eight rows.
		int[][] steps = {{R.id.sortPattern, 0, R.id.item0}, {R.id.sortPattern, 0, R.id.item7}, {R.id.sortHits, 7, R.id.item4}};
		for (int[] step : steps) {
			click(view(step[0]));
			waitFor(() -> rows.getChildAt(step[1]).getId() == step[2]);
		}
	}

	@Test
	public void rowShowsPopup() {
		openStatistics(R.id.actionBar_allocations);
		click(view(R.id.item4));
		// 4-3 has two allocation hits, but no draw is Odd-Even 4-3, hence 0 combination hits.
		assertEquals("4-3\nAllocation: 2 hits (newest draw)\nCombination: 0 hits", message());
		View row = view(R.id.item5);
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Advancing the looper clock a second while the row is held makes it a long press, which
		// opens a second dialog beside the click's.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void exportWritesStatistics() throws Exception {
		openStatistics(R.id.actionBar_allocations);
		menu(R.id.actionBar_exportData);
		File file = new File(activity.getExternalFilesDir(null), "allocations.csv");
		assertEquals("Exported to " + file, toast());
		assertTrue(Files.readString(file.toPath()).endsWith("\n4,2,7902\n"));
	}

	@Test
	public void upgradeNeedsPurchase() {
		openStatistics(R.id.actionBar_allocations);
		for (boolean paid : new boolean[]{false, true}) {
			// The stub's purchase returns this field, so the test chooses the outcome.
			activity.getPurchaseHelper().paid = paid;
			click(view(R.id.popupWindowBtnUpgrade));
			click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
			// The unpaid round keeps level 1; the paid round saves level 2.
			assertEquals(paid ? 2 : 1, AppUtils.getPreferences(activity).getInt("savedUserLevel", 1));
		}
		// The latest toast is still the unpaid round's.
		assertEquals("Purchase not completed.", toast());
		// A fresh activity reads the saved level 2, so item0 is shown and the upgrade message
		// hidden.
		openStatistics(R.id.actionBar_allocations);
		assertEquals(View.VISIBLE, view(R.id.item0).getVisibility());
		assertEquals(View.GONE, view(R.id.upgradeMsgContainer).getVisibility());
	}

	//Data (screen 9)

	void openData() {
		count("draws", DRAWS, USER);
		start(R.id.actionBar_data);
	}

	@Test
	public void dataShowsInfoAndButtons() {
		openData();
		// The info text ends with the same server URL that useServer set.
		assertEquals("Version 1.0\nServer: " + server, ((TextView) view(R.id.infoText)).getText().toString());
		// Restore stays disabled until a backup exists.
		assertFalse(view(R.id.btnRestore).isEnabled());
		assertTrue(view(R.id.doInternetUpdate).isEnabled());
	}

	//Backup, then deleting the user's numbers keeps the draws, and restore puts back both
	@Test
	public void backupDeleteArchiveAndRestore() {
		openData();
		click(view(R.id.btnBackup));
		assertTrue(view(R.id.btnRestore).isEnabled());
		click(view(R.id.btnDeleteUserArchive));
		assertEquals(0, count("userDraws"));
		// Deleting the user archive left the draws, and 7903 is added after the backup was taken.
		assertEquals(3, count("draws", "insert into draws values (7903,'2026-12-15 12:30',1,2,3,4,5,6,7)"));
		click(view(R.id.btnRestore));
		// Restore brings back the backed-up state, so 7903 is gone and the user row is back.
		assertEquals(2, count("draws"));
		assertEquals(1, count("userDraws"));
	}

	@Test
	public void internetUpdateFetchesNewerDraws() {
		openData();
		click(view(R.id.doInternetUpdate));
		waitFor(() -> toast() != null);
		// The update asked for draws after 7902 and the server added two.
		assertEquals(4, count("draws"));
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		click(view(R.id.doInternetUpdate));
		// With no active network the button shows this toast instead of downloading.
		assertEquals("No internet\nPlease connect and try again.", toast());
	}

	@Test
	public void reinsertFetchesAllDrawsAgain() {
		openData();
		count("draws", "insert into draws values (7000,'2026-01-01 12:30',1,2,3,4,5,6,7)");
		click(view(R.id.btnReInsertDrawData));
		waitFor(() -> toast() != null);
		// Reinsert empties the table before fetching from draw 0, so the extra 7000 row is gone
		// and 4 is the number of draws the server sent.
		assertEquals(4, count("draws"));
	}

	//Push messages

	static final String DRAW = "{'isDraw':true,'drawID':%d,'drawDate':'2026-12-15 12:30','numbers':'3,7,12,19,25,33,41','generateNotification':true}";

	static List<Notification> push(String json) {
		MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
		Bundle data = new Bundle();
		data.putString("jsonMessage", json);
		service.onMessageReceived(new RemoteMessage(data));
		// The list holds every notification posted so far in the test, so a second push returns
		// two.
		return shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	@Test
	public void drawMessageSavesDrawAndNotifies() {
		push(String.format(DRAW, 7905));
		// Inserts the user row; the table name only decides which rows are counted.
		count("draws", USER);
		List<Notification> posted = push(String.format(DRAW, 7906));
		assertEquals(2, count("draws"));
		assertTrue(posted.stream().anyMatch(n -> n.extras.getString(Notification.EXTRA_TEXT).equals(
				"New draw 12/15/26, 12:30 PM, 7906\nNumbers: 5,9,13,22,27,1,2")) && posted.size() == 2);
	}

	@Test
	public void messageNotifiesAndOpensItsUrl() {
		Notification n = push("{'isMessage':true,'messageTitle':'News','messageBody':'Hello','messageURL':'https://example.org/'}").get(0);
		assertEquals("News", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("https://example.org/", shadowOf(n.contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void newTokenIsRegistered() {
		Robolectric.buildService(MyFcmListenerService.class).create().get().onNewToken("token-1");
		// The token reaches the server on another thread, so waitFor polls the server's token
		// list.
		waitFor(() -> NumberServer.tokens.contains("token-1"));
	}

	@Test
	public void guardsDropMessages() {
		// Invalid JSON, a message with an empty title, and a draw while usrChooseStats is off must
		// each post nothing and save no draw.
		push("not json");
		push("{'isMessage':true,'messageTitle':'','messageBody':'Hello'}");
		AppUtils.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("usrChooseStats", false).commit();
		assertEquals(0, push(String.format(DRAW, 7905)).size());
		assertEquals(0, count("draws"));
	}

	//Helpers

	@Before
	public void useServer() throws Exception {
		// Port 0 lets the system pick a free port.
		if (server == null) server = "http://127.0.0.1:" + NumberServer.start(0, "stubs/draws.json").getAddress().getPort();
		System.setProperty("numbers.server", server);
	}

	void start(int menuItem) {
		// setup() takes the activity through creation to visible, so onCreate's draw list is shown
		// before the menu click.
		activity = Robolectric.buildActivity(MainActivityFragment.class).setup().get();
		menu(menuItem);
	}

	void menu(int item) {
		shadowOf(activity).clickMenuItem(item);
		// Runs the main-thread work the menu click posted.
		idle();
	}

	<T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier done) {
		// Up to 500 rounds of 10 ms, about five seconds, each draining the looper so onPostExecute
		// can run; the final assert fails the test if the condition never held.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			LockSupport.parkNanos(10_000_000);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static long count(String table, String... statements) {
		// Opened with a null page, on the same file the app uses.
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
		// An empty string when no dialog is shown, so comparisons fail instead of throwing.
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
