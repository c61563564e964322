/*
 * Shows the list of past draws and implements DrawListView, so DrawListHelper's load task, search
 * and add-draw calls get this fragment as their view. onCreateView reads whether statistics are
 * enabled, styles the layout and runs DrawListHelper.setup. It then either turns on the menu and
 * loads draws, or only shows a message when the usrChooseStats preference is false. loadDraws
 * starts a background LoadTask that gets database, table and shared info values from
 * MainActivityFragment. showDrawResult opens one draw's result through ExtendedStatistics.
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

import com.jallevo.educatednumbers.Dialogs;
import com.jallevo.educatednumbers.DrawListHelper;
import com.jallevo.educatednumbers.DrawListView;
import com.jallevo.educatednumbers.Exporter;
import com.jallevo.educatednumbers.StatsPreferences;

import java.util.Map;

public class DrawListFragment extends Fragment implements DrawListView {
	private View rootView;
	/**
	 * Set from outside through setPresenter; this class only stores it and returns it.
	 */
	private com.jallevo.educatednumbers.DrawListHelper.Presenter presenter;
	/**
	 * Starts as true but is overwritten from StatsPreferences in onCreateView, before any load or
	 * menu action reads it.
	 */
	boolean showStats=true;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ((MainActivityFragment)getActivity()).setScreen(3,false);
		rootView=  inflater.inflate(R.layout.draw_list_main_stats,container, false);
		showStats=StatsPreferences.isEnabled(getActivity());
		
		ScreenFactory.applyStyle(MainActivityFragment.currentPage,MainActivityFragment.theme, rootView, 3);
		
		DrawListHelper.setup(getActivity(),
			MainActivityFragment.currentPage,
			rootView, 
			MainActivityFragment.purchaseInfo,
			MainActivityFragment.statsInfo,
			showStats);
		
		
		// The menu is enabled only on the branch that loads draws, so when usrChooseStats is false
		// there are no menu actions, only the message.
		if (com.jallevo.educatednumbers.AppUtils.getPreferences(getActivity()).getBoolean("usrChooseStats",true)){
			setHasOptionsMenu(true);
			loadDraws();
		}else{
			Dialogs.showMessage(getActivity(), getString(R.string.noDataChosenMsg));
		}


		return rootView;
	}

    @Override
    public void showDrawResult(Map<Integer,String> ranks, String drawIDParam, String timeParam, String type,
                               String drawDateParam, boolean drawHasGeneratedNotification){

        // Built fresh on each call with the same database name, page and root view as the other
        // calls here.
        ExtendedStatistics es=new ExtendedStatistics(
                getActivity(),
                "jallevo.gosloto749numbers.db",
                MainActivityFragment.currentPage,
                MainActivityFragment.versionInfo,
                null,
                rootView);

                // replace removes every occurrence of the localized userDrawExists text from type,
                // so ExtendedStatistics gets the type without that marker.
                es.showDrawResult(ranks, drawIDParam, timeParam,
                type.replace(getActivity().getResources().getString(R.string.userDrawExists),""),
                drawDateParam,
                drawHasGeneratedNotification);

    }

    @Override
    public DrawListHelper.Presenter getPresenter(){
        return this.presenter;
    }

    @Override
    public void setPresenter(DrawListHelper.Presenter presenter){
        this.presenter=presenter;
    }

    @Override
    public void loadDraws(){

        // Starts a new task on the parallel thread pool on each call. The pair {0,30} goes in the
        // first varargs slot and the other two slots are null. This fragment is passed as the
        // task's view.
        new DrawListHelper.LoadTask(
                getActivity(),
                MainActivityFragment.currentPage,
                "jallevo.gosloto749numbers.db",
                "https://numbers.example",
                rootView,
                this,
                MainActivityFragment.getPrimaryTable(),
                MainActivityFragment.getSecondaryTable(),
                MainActivityFragment.isRemoteEnabled(),
                MainActivityFragment.versionInfo,
                MainActivityFragment.drawInfo,
                MainActivityFragment.purchaseInfo,
                showStats,
                ScreenFactory.enabled
        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new int[][]{{0,30},null,null});
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        DrawListHelper.createMenu(
                getActivity(),
                menu,
                MainActivityFragment.currentPage,
                inflater);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items break out to the shared return true, and only unknown ids get the
        // superclass result.
        switch (item.getItemId()) {
            case R.id.actionBar_search:
                DrawListHelper.search(
                        getActivity(),
                        MainActivityFragment.currentPage,
                        "jallevo.gosloto749numbers.db",
                        rootView,
                        this);
                break;
            case R.id.actionBar_addNewDraw:
                DrawListHelper.addNewDraw(
                        getActivity(),
                        MainActivityFragment.currentPage,
                        "jallevo.gosloto749numbers.db",
                        MainActivityFragment.getPrimaryTable(),
                        MainActivityFragment.getSecondaryTable(),
                        "",
                        "",
                        rootView,
                        this,
                        showStats
                );
                break;
            case R.id.actionBar_checkRemoteForNewDraw: {
                // When remote access is disabled, the item does nothing but still counts as
                // handled and returns true.
                if (MainActivityFragment.isRemoteEnabled()) {
                    ((MainActivityFragment) getActivity()).checkRemoteForNewDraw(getActivity(),
                            DrawListHelper.parseDrawIds(rootView),
                            rootView,
                            showStats);
                }
                break;
            }
            // The export gets the page and the database name rather than the view, so it reads
            // draws from the database.
            case R.id.actionBar_exportData:
                Exporter.exportDraws(getActivity(), MainActivityFragment.currentPage, "jallevo.gosloto749numbers.db");
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment becomes visible, so tracking repeats on every
        // return.
        MainActivityFragment.trackScreen(getActivity(),
                getResources().getString(R.string.screenDrawslist));
    }
    
}
