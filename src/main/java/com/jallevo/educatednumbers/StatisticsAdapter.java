/*
 * Loads allocation or combination statistics and lays them into a fixed set of item views, and
 * turns header taps into re-sorted reloads. LoadTask queries one of the two views in the order a
 * Query holds, then stores the rows on the adapter and reorders the items to match. handleClick
 * changes the Query's sort state and starts a LoadTask; the caller keeps that Query and passes it
 * again, so the toggle state carries over. Exporter later reads rows and view.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

//The pattern rows of a statistics screen: {pattern, hits, lastAppearDrawID} in the shown order
public class StatisticsAdapter {
	/**
	 * Index k is the item for pattern k, so the eight items cover patterns 0 to 7.
	 */
	static final int[] ITEMS = {R.id.item0, R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5,
			R.id.item6, R.id.item7};
	/**
	 * Index i sorts by column i: pattern, hits, last appearance.
	 */
	static final int[] HEADERS = {R.id.sortPattern, R.id.sortHits, R.id.sortLast};
	List<int[]> rows = new ArrayList<>();
	/**
	 * Name of the view last loaded; also used as the export file name.
	 */
	String view = "allocations";

	public StatisticsAdapter(Activity activity) {
	}

	public static class Filter {
	}

	public static class Query {
		public Activity activity;
		public Page page;
		public String databaseName;
		public View rootView;
		/**
		 * allocations picks which view is loaded; each view keeps its own order clause and
		 * direction.
		 */
		public boolean allocations, combinations, allocationsDescending, combinationsDescending;
		public String allocationsOrder, combinationsOrder;
	}

	public static class LoadTask extends AsyncTask<Query, Void, List<int[]>> {
		private final StatisticsAdapter adapter;
		private final Query query;

		public LoadTask(StatisticsAdapter adapter, Query query, Filter filter, Object options) {
			this.adapter = adapter;
			this.query = query;
		}

		@Override
		protected List<int[]> doInBackground(Query... queries) {
			Query q = queries[0];
			String sql = q.allocations
					? "select * from allocations " + q.allocationsOrder + (q.allocationsDescending ? " desc" : "")
					: "select * from combinations " + q.combinationsOrder + (q.combinationsDescending ? " desc" : "");
			SQLiteDatabase db = AppUtils.openDatabase(q.activity, q.page, q.databaseName);
			Cursor c = db.rawQuery(sql, null);
			List<int[]> rows = new ArrayList<>();
			while (c.moveToNext()) rows.add(new int[]{c.getInt(0), c.getInt(1), c.getInt(2)});
			c.close();
			db.close();
			return rows;
		}

		@Override
		protected void onPostExecute(List<int[]> rows) {
			// Set on the main thread, after loading, for Exporter and later clicks.
			adapter.rows = rows;
			adapter.view = query.allocations ? "allocations" : "combinations";
			ViewGroup container = query.rootView.findViewById(R.id.itemContainer);
			for (int[] row : rows) {
				// row[0] indexes ITEMS, so patterns must lie between 0 and 7. The label pairs it
				// with 7 minus it; for example, 2 shows "2-5".
				ViewGroup item = container.findViewById(ITEMS[row[0]]);
				((TextView) item.getChildAt(0)).setText(row[0] + "-" + (ITEMS.length - 1 - row[0]));
				((TextView) item.getChildAt(1)).setText(String.valueOf(row[1]));
				((TextView) item.getChildAt(2)).setText(String.valueOf(row[2]));
				// Re-adding moves the item to the end. Done in row order, this leaves the items in
				// query order, after any items that had no row.
				container.removeView(item);
				container.addView(item);
			}
		}
	}

	//A header sorts by its column, the same column again flips the direction; other views give null
	public static Query handleClick(int id, Query query, StatisticsAdapter adapter, Filter filter) {
		// An ID that is not a header returns null and starts no reload.
		int column = 0;
		while (column < HEADERS.length && HEADERS[column] != id) column++;
		if (column == HEADERS.length) return null;
		String order = "order by " + new String[]{"pattern", "hits", "lastAppearDrawID"}[column];
		// Tapping the same column again flips the direction; a new column starts ascending. Hits
		// tapped three times goes ascending, descending, ascending. Both views are updated so
		// switching views keeps the sort.
		query.allocationsDescending = order.equals(query.allocationsOrder) && !query.allocationsDescending;
		query.allocationsOrder = order;
		query.combinationsDescending = order.equals(query.combinationsOrder) && !query.combinationsDescending;
		query.combinationsOrder = order;
		new LoadTask(adapter, query, filter, null).execute(query);
		return query;
	}

	public static void createMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.statistics, menu);
	}

	/**
	 * Each ID must name a view under rootView.
	 */
	public static void hideItems(View rootView, int[] ids, int visibility) {
		for (int id : ids) rootView.findViewById(id).setVisibility(visibility);
	}

	/**
	 * Headers and items share one listener; handleClick returns null for items, which lets the
	 * caller tell the two apart.
	 */
	public static void setClickListeners(View rootView, View.OnClickListener listener) {
		for (int id : HEADERS) rootView.findViewById(id).setOnClickListener(listener);
		for (int id : ITEMS) rootView.findViewById(id).setOnClickListener(listener);
	}

	public static void setLongClickListeners(View rootView, View.OnLongClickListener listener) {
		for (int id : ITEMS) rootView.findViewById(id).setOnLongClickListener(listener);
	}
}
