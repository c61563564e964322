/*
 * Handles the data-management screen: backup, restore, deleting the user archive, internet update
 * and re-inserting draw data, all sent through one onClick that branches on the view id.
 * onCreateView inflates the layout, registers this fragment on the five buttons and builds
 * backupHelper, which the backup and internet-update branches reuse. Restore and archive deletion
 * are static calls that get the database name, page and table names directly. The host activity is
 * cast to MainActivityFragment for the update and re-insert actions.
 */
package com.jallevo.gosloto749numbers;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

public class DataInfoFragment extends Fragment implements View.OnClickListener{
	private View rootView;
	/**
	 * Package-private and rebuilt in each onCreateView; the backup and internet-update branches
	 * both use it.
	 */
	com.jallevo.educatednumbers.BackupManager backupHelper;
	
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.btnBackup){
			// Backup runs through the instance, which already holds the database name, page and
			// root view from onCreateView; the three data buttons are passed with it.
			backupHelper.backup(
				rootView.findViewById(R.id.btnBackup),
				rootView.findViewById(R.id.btnRestore),
				rootView.findViewById(R.id.btnDeleteUserArchive)
				);
		}else if (v.getId()==R.id.btnRestore){	
			com.jallevo.educatednumbers.BackupManager.restore(getActivity(),
					MainActivityFragment.currentPage,
					"jallevo.gosloto749numbers.db", 
					rootView, 
					ScreenFactory.enabled,
					MainActivityFragment.getPrimaryTable(),
					MainActivityFragment.getSecondaryTable()
					);
		}else if (v.getId()==R.id.btnDeleteUserArchive){
			com.jallevo.educatednumbers.BackupManager.deleteArchive(getActivity(), 
					MainActivityFragment.currentPage,
					"jallevo.gosloto749numbers.db", 
					rootView, 
					ScreenFactory.enabled,
					MainActivityFragment.getPrimaryTable(),
					MainActivityFragment.getSecondaryTable()
					);
		}else if (v.getId()==R.id.doInternetUpdate){	
			
			// Connectivity is checked before the update starts. When offline, a long toast shows
			// the title and message joined by a newline, and nothing else happens.
			if (new com.jallevo.educatednumbers.ConnectionChecker(getActivity()).isConnected()) {
				((MainActivityFragment) getActivity()).doInternetUpdate(getActivity(), 
						backupHelper,
						rootView.findViewById(R.id.btnBackup),
						rootView.findViewById(R.id.btnRestore), 
						rootView.findViewById(R.id.btnDeleteUserArchive));
			} else {
				Toast.makeText(
						getActivity(),
						getResources().getString(R.string.noInternetTitle)+"\n"+
								getResources().getString(R.string.noInternetMsg), Toast.LENGTH_LONG)
						.show();
			}				
			
		}else if (v.getId()==R.id.btnReInsertDrawData){
			((MainActivityFragment)getActivity()).reinsertDrawData(null,null,null,null); 
		}
		
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        ((MainActivityFragment)getActivity()).setScreen(9,true);
	    
		rootView =  inflater.inflate(R.layout.data_info_main,container, false);
		ScreenFactory.applyStyle(MainActivityFragment.currentPage,MainActivityFragment.theme, rootView,9);

		//save - restore
		Button btnSaveData=rootView.findViewById(R.id.btnBackup);
		btnSaveData.setOnClickListener(this);		
		Button btnRestoreData=rootView.findViewById(R.id.btnRestore);
		btnRestoreData.setOnClickListener(this);
		Button btnDoInternetUpdate=rootView.findViewById(R.id.doInternetUpdate);
		btnDoInternetUpdate.setOnClickListener(this);
		Button btnDeleteUserArchive=rootView.findViewById(R.id.btnDeleteUserArchive);
		btnDeleteUserArchive.setOnClickListener(this);
		Button btnReInsertDrawData=rootView.findViewById(R.id.btnReInsertDrawData);
		btnReInsertDrawData.setOnClickListener(this);

		// The update button gets its own setup; setupButtons below covers only the backup, restore
		// and delete buttons.
		com.jallevo.educatednumbers.BackupManager.setupUpdateButton(getActivity(), btnDoInternetUpdate, rootView);		
		
		this.backupHelper=new com.jallevo.educatednumbers.BackupManager(getActivity(), "jallevo.gosloto749numbers.db", 
				MainActivityFragment.currentPage,
				rootView, ScreenFactory.enabled);
		
		// Runs after all listeners are attached, and with the same three buttons that the backup
		// and update calls receive.
		backupHelper.setupButtons(btnSaveData,
				btnRestoreData,
				btnDeleteUserArchive);

		// Fills the info area of the root view, passing the version name from
		// MainActivityFragment.
		com.jallevo.educatednumbers.BackupManager.showInfo(getActivity(), rootView, "https://numbers.example", MainActivityFragment.getVersionName());

		return rootView;
	}
	

	
	@Override
	public void onStart() {
		super.onStart();
        // Runs on every onStart, so each return to this screen is tracked.
        MainActivityFragment.trackScreen(getActivity(),
                getResources().getString(R.string.screenDataInfo));
	}
}
