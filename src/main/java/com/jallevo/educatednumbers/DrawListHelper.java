/*
 * Loads draws from the database into the draw list, formats each one as text, and handles search,
 * manual entry and taps on a row. read joins the primary table with drawPatterns and left-joins
 * the secondary table, building one Line per row. LoadTask runs read off the main thread, and show
 * puts the result into the adapter of a Presenter that the DrawListView keeps, creating it on
 * first use. addNewDraw validates input with check before saving and then asks the view to reload.
 * parseDrawIds reads the IDs back from whatever the list currently shows.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

public class DrawListHelper {

	/**
	 * A draw plus the text shown for it; ArrayAdapter displays toString, so text must be set (read
	 * does this) before the line is added.
	 */
	static class Line extends AppHelper.DrawData {
		String text;

		Line(Cursor c) {
			super(c);
		}

		@Override
		public String toString() {
			return text;
		}
	}

	public static class Presenter {
		final ArrayAdapter<Line> adapter;

		/**
		 * Binds one adapter to the list. show creates this once per view and reuses it, so the
		 * click listener is attached only once.
		 */
		Presenter(Activity activity, final Page page, ListView list, final DrawListView view) {
			adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
			list.setAdapter(adapter);
			list.setOnItemClickListener((parent, v, position, id) -> {
				Line line = adapter.getItem(position);
				// Maps a match count to a rank name; when two ranks share a count, the later one
				// in the config wins.
				Map<Integer, String> ranks = new HashMap<>();
				for (Rank r : page.config.ranks) ranks.put(r.matches, r.name);
				view.showDrawResult(ranks, String.valueOf(line.drawID), time(line), line.text, line.drawDate, false);
			});
		}
	}

	/**
	 * Expects one int array {offset, limit}; for example {20, 10} loads the 21st to 30th draws
	 * counting from the newest.
	 */
	public static class LoadTask extends AsyncTask<int[], Void, List<Line>> {
		private final Function<int[], List<Line>> load;
		private final Consumer<List<Line>> shower;

		public LoadTask(Activity activity, Page page, String databaseName, String url, View rootView,
				DrawListView view, String primaryTable, String secondaryTable, boolean remoteEnabled,
				Object versionInfo, Object drawInfo, Object purchaseInfo, boolean showStats, boolean enabled) {
			// Index 1 is the limit and index 0 the offset. Both are passed as strings because
			// rawQuery binds only string arguments.
			load = p -> read(activity, databaseName, primaryTable, secondaryTable, showStats,
					"order by d.drawID desc limit ? offset ?", p[1] + "", p[0] + "");
			shower = lines -> show(activity, page, rootView, view, lines);
		}

		@Override
		protected List<Line> doInBackground(int[]... params) {
			// Runs on a worker thread, so the database work stays off the UI thread.
			return load.apply(params[0]);
		}

		@Override
		protected void onPostExecute(List<Line> lines) {
			// Runs on the main thread, where the adapter may be changed.
			shower.accept(lines);
		}
	}

	/**
	 * Returns the text after the first space; with no space, indexOf gives -1, so the whole string
	 * is returned.
	 */
	static String time(AppHelper.DrawData draw) {
		return draw.drawDate.substring(draw.drawDate.indexOf(' ') + 1);
	}

	static List<Line> read(Activity a, String databaseName, String primaryTable, String secondaryTable,
			boolean showStats, String clause, String... args) {
		SQLiteDatabase db = AppUtils.openDatabase(a, null, databaseName);
		// The inner join leaves out draws that have no drawPatterns row. userDraw is 1 when the
		// secondary table has a row with the same ID.
		Cursor c = db.rawQuery("select d.*, p.allocation, p.combination, u.drawID is not null as userDraw from "
				+ primaryTable + " d join drawPatterns p on p.drawID = d.drawID left join "
				+ secondaryTable + " u on u.drawID = d.drawID " + clause, args);
		List<Line> lines = new ArrayList<>();
		while (c.moveToNext()) {
			Line d = new Line(c);
			// allocation is the count of low numbers and combination the count of odd numbers. The
			// high and even counts are the number count minus these; for example, 7 numbers with
			// allocation 3 show 3 low and 4 high.
			int low = c.getInt(c.getColumnIndexOrThrow("allocation"));
			int odd = c.getInt(c.getColumnIndexOrThrow("combination"));
			// The line is: ID, three spaces, date, time, then the numbers on a second line.
			d.text = d.drawID + "   " + DateUtils.formatDate(d.drawDate) + " "
					+ DateUtils.formatTime(time(d)) + "\n" + d.numbersText();
			if (showStats) {
				d.text += "\n" + a.getString(R.string.patternLine, low, d.numbers.length - low, odd, d.numbers.length - odd);
			}
			if (c.getInt(c.getColumnIndexOrThrow("userDraw")) == 1) d.text += "  " + a.getString(R.string.userDrawExists);
			lines.add(d);
		}
		c.close();
		db.close();
		return lines;
	}

	/**
	 * Replaces everything the list shows with the given lines.
	 */
	static void show(Activity a, Page page, View rootView, DrawListView view, List<Line> lines) {
		Presenter presenter = view.getPresenter();
		if (presenter == null) view.setPresenter(presenter = new Presenter(a, page, rootView.findViewById(R.id.drawList), view));
		presenter.adapter.clear();
		presenter.adapter.addAll(lines);
	}

	public static void setup(Activity activity, Page page, View rootView, Object purchaseInfo, Object statsInfo,
			boolean showStats) {
		((ListView) rootView.findViewById(R.id.drawList)).setEmptyView(rootView.findViewById(R.id.emptyList));
	}

	public static void createMenu(Activity activity, Menu menu, Page page, MenuInflater inflater) {
		inflater.inflate(R.menu.draw_list, menu);
	}

	/**
	 * Returns IDs in list order. Before any load there is no adapter, and the result is an empty
	 * array.
	 */
	public static int[] parseDrawIds(View rootView) {
		ListAdapter adapter = ((ListView) rootView.findViewById(R.id.drawList)).getAdapter();
		int[] ids = new int[adapter == null ? 0 : adapter.getCount()];
		for (int i = 0; i < ids.length; i++) ids[i] = ((Line) adapter.getItem(i)).drawID;
		return ids;
	}

	public static void search(final Activity a, final Page page, final String databaseName, final View rootView,
			final DrawListView view) {
		final EditText drawID = new EditText(a);
		drawID.setHint(R.string.hintDrawID);
		new AlertDialog.Builder(a).setTitle(R.string.search).setView(drawID)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					// Always searches the "draws" and "userDraws" tables, and shows statistics
					// according to the preference.
					List<Line> lines = read(a, databaseName, "draws", "userDraws", StatsPreferences.isEnabled(a),
							"where d.drawID = ?", drawID.getText().toString());
					if (lines.isEmpty()) {
						Dialogs.showMessage(a, a.getString(R.string.noDrawFound));
					} else {
						// A match replaces the loaded page, so the list then shows only that draw.
						show(a, page, rootView, view, lines);
					}
				}).show();
	}

	public static void addNewDraw(final Activity a, final Page page, final String databaseName,
			final String primaryTable, final String secondaryTable, String drawnNumbers,
			String userNumbers, View rootView, final DrawListView view, boolean showStats) {
		LinearLayout form = new LinearLayout(a);
		form.setOrientation(LinearLayout.VERTICAL);
		// The fields, in order: draw ID, date, drawn numbers, user numbers; the last two start
		// with the texts passed in.
		final EditText[] fields = new EditText[4];
		int[] hints = {R.string.hintDrawID, R.string.hintDate, R.string.hintDrawn, R.string.hintUser};
		for (int i = 0; i < fields.length; i++) {
			fields[i] = new EditText(a);
			fields[i].setHint(hints[i]);
			form.addView(fields[i]);
		}
		fields[2].setText(drawnNumbers);
		fields[3].setText(userNumbers);
		new AlertDialog.Builder(a).setTitle(R.string.addNewDraw).setView(form)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					Page.Config cfg = page.config;
					try {
						int drawID = Integer.parseInt(fields[0].getText().toString().trim());
						int[] drawn = AppHelper.DrawData.parseNumbers(fields[2].getText().toString());
						int[] user = AppHelper.DrawData.parseNumbers(fields[3].getText().toString());
						// Drawn numbers must be exactly drawnCount long. User numbers are
						// optional: an empty field skips both their check and their save, and
						// otherwise their count must lie between userCountMin and userCountMax.
						int error = check(cfg, drawn, cfg.drawnCount, cfg.drawnCount);
						if (error == 0 && user.length > 0) error = check(cfg, user, cfg.userCountMin, cfg.userCountMax);
						if (error != 0) {
							Dialogs.showMessage(a, a.getString(error));
							return;
						}
						// Opened only after all parsing and checks have passed, so bad input never
						// writes anything.
						SQLiteDatabase db = AppUtils.openDatabase(a, page, databaseName);
						// The trimmed date is never null, so an empty field is stored as an empty
						// string rather than left out.
						new AppHelper.DrawData(drawID, fields[1].getText().toString().trim(), drawn).save(db, primaryTable);
						// Saved under the same ID with a null date, so no date column is written
						// to the secondary table.
						if (user.length > 0) new AppHelper.DrawData(drawID, null, user).save(db, secondaryTable);
						db.close();
						view.loadDraws();
					} catch (NumberFormatException e) {
						Dialogs.showMessage(a, a.getString(R.string.notANumber));
					}
				}).show();
	}

	//The message for a wrong count, a number out of range or a repeat; 0 when the numbers are right
	static int check(Page.Config cfg, int[] numbers, int min, int max) {
		// Checks run in order: count, then each number's range 1 to highestNumber, then repeats,
		// and the first failure is returned. With highestNumber 49, {5, 5, 60} returns
		// repeatedNumber at the second 5 before 60 is reached.
		if (numbers.length < min || numbers.length > max) return R.string.wrongCount;
		Set<Integer> seen = new HashSet<>();
		for (int n : numbers) {
			if (n < 1 || n > cfg.highestNumber) return R.string.wrongRange;
			if (!seen.add(n)) return R.string.repeatedNumber;
		}
		return 0;
	}
}
