/*
 * Shows a statistics screen in combinations mode, sorted by lastAppearDrawID in ascending order,
 * and loads it on a background thread when the view is created. The adapter, filter and query
 * built in onCreateView are shared with onClick, showPopup and the export action. A click is
 * offered to StatisticsAdapter.handleClick first; a non-null result becomes the new query, while a
 * null result or a long press opens a popup with the current draw and statistics recalculated on
 * the spot. Page, theme and version data come from static fields of MainActivityFragment, and the
 * host activity is cast to that class.
 */
package com.jallevo.gosloto749numbers;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallevo.educatednumbers.AppHelper;
import com.jallevo.educatednumbers.Exporter;
import com.jallevo.educatednumbers.PopupWindows;
import com.jallevo.educatednumbers.StatisticsAdapter;
import com.jallevo.educatednumbers.StatisticsParams;
import com.jallevo.educatednumbers.StatsCalculator;

import java.text.MessageFormat;

public class CombinationsFragment extends Fragment implements View.OnClickListener,
		View.OnLongClickListener {
	/**
	 * Shared by the load task and the export action; it is only set in onCreateView.
	 */
	private StatisticsAdapter adapter;
	/**
	 * Holds the latest query; handleClick may hand back a replacement that is kept for the next
	 * click.
	 */
	private StatisticsAdapter.Query query;
	private StatisticsAdapter.Filter filter;
	private View rootView;

	/**
	 * A new ExtendedStatistics is built on each call just to get the current draw, and the
	 * statistics are recalculated every time; the pressed view's id selects what PopupWindows
	 * shows.
	 */
	private void showPopup(View v) {

		AppHelper.DrawData currentDraw = new ExtendedStatistics(
				getActivity(),
				"jallevo.gosloto749numbers.db",
				MainActivityFragment.currentPage,
				MainActivityFragment.versionInfo,
				null,
				rootView).getCurrentDraw();
		
		StatisticsParams params = ((MainActivityFragment) getActivity()).getStatisticsParams();
		PopupWindows.show(getActivity(), MainActivityFragment.currentPage, currentDraw, v.getId(),
				StatsCalculator.calculate(params,new com.jallevo.educatednumbers.PageContext(
						MainActivityFragment.currentPage), true), params, null);
	}

	@Override
	public void onClick(View v) {
		// The context fields are written again before each handleClick call, so a query that
		// handleClick returned earlier still points at the current activity, page and view.
		this.query.activity=getActivity();
		this.query.page=MainActivityFragment.currentPage;
		this.query.databaseName="jallevo.gosloto749numbers.db";
		this.query.rootView=rootView;
		
		// a null query means the click was not handled by the adapter
		StatisticsAdapter.Query newQuery = StatisticsAdapter.handleClick(
				v.getId(), query,
				adapter, filter);
		if (newQuery == null) {
			showPopup(v);
		} else {
			query = newQuery;
		}
		
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		StatisticsAdapter.createMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Needed for onCreateOptionsMenu to be called and the export action to show.
		setHasOptionsMenu(true);
        ((MainActivityFragment)getActivity()).setScreen(6,true);
		rootView = inflater.inflate(
				R.layout.extened_statistics_screen_combinations, container,
				false);
		ScreenFactory.applyStyle(MainActivityFragment.currentPage,MainActivityFragment.theme, rootView, 6);

		// With a positive upgradeVersion, MessageFormat puts that number into the upgrade text
		// wherever the string has a {0} placeholder, and the button opens the upgrade dialog.
		// Otherwise both upgrade containers are set to GONE.
		if (MainActivityFragment.currentPage.settings.upgradeVersion > 0) {
			String message = MessageFormat.format(
					getActivity().getString(
							R.string.purchaseMsgToUpgradeVersion),
							MainActivityFragment.currentPage.settings.upgradeVersion);
			((TextView) rootView
					.findViewById(R.id.popupWindowTvUpgrade))
					.setText(message);

			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// savedUserLevel is read at click time, and 1 is used when it was never
					// stored.
					AppHelper.showUpgradeDialog(
							getActivity(),
							((MainActivityFragment)getActivity()).getPurchaseHelper(), 
							MainActivityFragment.purchaseInfo, 
							MainActivityFragment.versionInfo,
							null, 
							com.jallevo.educatednumbers.AppUtils.getPreferences(getActivity()).getInt(
									"savedUserLevel", 1),
							rootView);
				}
			};
			rootView.findViewById(R.id.popupWindowBtnUpgrade).setOnClickListener(listener);
		} else {
			rootView.findViewById(R.id.upgradeButtonSeperator).setVisibility(View.GONE);
			rootView.findViewById(R.id.upgradeMsgContainer).setVisibility(View.GONE);
		}

			StatisticsAdapter.hideItems(
					rootView,
					MainActivityFragment.currentPage.settings.hiddenItems, 
					View.GONE);
				
		

		// These three objects must be ready before the load task starts and before listeners are
		// attached, since both use them.
		this.adapter = new StatisticsAdapter(getActivity());
		this.filter = new StatisticsAdapter.Filter();
		this.query = new StatisticsAdapter.Query();
		this.query.combinations = true;
		this.query.combinationsOrder = "order by lastAppearDrawID";
		// With combinationsDescending false, the first load is in ascending lastAppearDrawID
		// order.
		this.query.combinationsDescending = false;
		this.query.activity=getActivity();
		this.query.page=MainActivityFragment.currentPage;
		this.query.databaseName="jallevo.gosloto749numbers.db";
		this.query.rootView=rootView;
		// Uses the parallel thread pool executor. The query is passed to the constructor and again
		// as the first of three varargs entries, followed by two nulls.
		new StatisticsAdapter.LoadTask(this.adapter, this.query, this.filter, null)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						new StatisticsAdapter.Query[] { this.query, null, null });
		// Attached after the query is built, so onClick never sees it as null.
		StatisticsAdapter.setClickListeners(rootView,this);
		StatisticsAdapter.setLongClickListeners(rootView,this);
		return rootView;
	}

	@Override
	public boolean onLongClick(View v) {
		showPopup(v);
		// Returning true consumes the long press, so no onClick follows on release.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.actionBar_exportData:
			// The export takes the adapter, so its output follows what the adapter has loaded.
			Exporter.exportStatistics(getActivity(), adapter, rootView);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Repeats on each onStart, so returning to the screen is tracked again.
		MainActivityFragment.trackScreen(getActivity(),	getResources().getString(R.string.screenCombinations));
 	}
}
