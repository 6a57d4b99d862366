/*
 * Shows the directory chooser: a label with the current path and a list of subfolders, backed by a
 * data source and a controller that must both be injected before reload is called. reload builds
 * the adapter over the data source's own list. Later changes refill that list in place and only
 * call notifyDataSetChanged. Tapping a row saves the list's scroll state on the data source, then
 * asks the controller to open that folder.
 */
package com.alvirex.download.fragments.choosedirectory;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvirex.download.R;
import com.alvirex.download.models.DFile;
import com.alvirex.download.tools.adapters.DChooseDirectoryAdapter;

import java.util.List;

public class DFragmentChooseDirectory extends Fragment {

	private TextView mTvCurrentFolder;
	private ListView mListView;
	
	private DChooseDirectoryController mController;
	private DChooseDirectoryDataSource mDataSource;
	 private DChooseDirectoryAdapter mAdapter;
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		 // Inflated without attaching to the container, which the framework adds the view to.
		 View tView = inflater.inflate(R.layout.lt_fg_choose_directory, container, false);
					
		mListView = (ListView) tView.findViewById(R.id.choose_directory_lv);
		mListView.setEmptyView(tView.findViewById(R.id.choose_directory_empty));
		mListView.setOnItemClickListener(new GotoFolder());
		mTvCurrentFolder	= (TextView) tView.findViewById(R.id.choose_directory_tv_current_folder);
		
		return tView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}

	
	public void reload(){
		mTvCurrentFolder.setText( mDataSource.currentPath());
		mAdapter = new DChooseDirectoryAdapter(mDataSource.files(), LayoutInflater.from(getActivity()), mController);
		 mListView.setAdapter(mAdapter);
	}
	
	public void notifyDataSetChanged(){
		mTvCurrentFolder.setText( mDataSource.currentPath());
		// This needs reload to have run first, since the adapter is only created there.
		mAdapter.notifyDataSetChanged();
	}
	
	public void resumeListViewState(Parcelable pState){
		// A null state is ignored, and the list keeps its current position.
		if(pState != null)
			mListView.onRestoreInstanceState(pState);
	}
	public void dataSource(DFragmentChooseDirectoryDataSource pDataSource){
		// Only DChooseDirectoryDataSource is accepted; any other implementation makes this cast
		// throw ClassCastException, and controller casts the same way.
		mDataSource = (DChooseDirectoryDataSource) pDataSource;
	}
	public void controller(DFragmentChooseDirectoryDelegate pController){
		mController =  (DChooseDirectoryController) pController;
	}

	public interface DFragmentChooseDirectoryDataSource{
		void notifyDataSetChanged();
		List<DFile> files();
		String currentPath();
	}
	
	public interface DFragmentChooseDirectoryDelegate{
		void create();
		String valide();
	}
	
	private class GotoFolder implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pLocation,
				long id) {
			
			DFile tFile = (DFile) mAdapter.getItem(pLocation);
		
			// The state is saved before navigating, so going back up can restore where the user
			// had scrolled.
			mDataSource.addListViewState(mListView.onSaveInstanceState());
			mController.goToChild(tFile.path());
		}

	}

	 
}
