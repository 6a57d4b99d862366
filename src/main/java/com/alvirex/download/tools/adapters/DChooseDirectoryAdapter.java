/*
 * Shows a list of directory entries, each with a name and a check box, and passes check-box clicks
 * to the directory-choosing controller. getView fills a row from the DFile at that position and
 * tags the check box with that DFile, so the shared click listener knows which entry was clicked.
 * The listener flips the entry's checked flag before calling the controller, so the controller
 * sees the new value.
 */
package com.alvirex.download.tools.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alvirex.download.R;
import com.alvirex.download.fragments.choosedirectory.DChooseDirectoryController;
import com.alvirex.download.models.DFile;

import java.util.List;

public class DChooseDirectoryAdapter extends BaseAdapter
{
	private List<DFile> mFiles;
	private LayoutInflater mInflater;
	private Holder mHolder;
	private DChooseDirectoryController mController;

	public DChooseDirectoryAdapter(List<DFile> pFiles, LayoutInflater pInflater, DChooseDirectoryController pController)
	{
		mFiles = pFiles;
		mInflater = pInflater;
		mController = pController;
	}

	@Override
	public int getCount()
	{
		return mFiles.size();
	}

	@Override
	public Object getItem(int pLocation)
	{
		return mFiles.get(pLocation);
	}

	@Override
	public long getItemId(int pLocation)
	{
		return pLocation;
	}

	@Override
	public View getView(int pLocation, View pView, ViewGroup pParent)
	{
		DFile tFile = (DFile) getItem(pLocation);
		
		// A row is inflated and searched for its child views only when no recycled view is
		// offered; a recycled row brings its Holder in its tag, so findViewById runs once per row
		// view.
		if(pView == null)
		{
			mHolder = new Holder();
			pView = mInflater.inflate(R.layout.details_choose_directory, null);
			
			mHolder.mTvFileName = (TextView)pView.findViewById(R.id.choose_dir_tv_folder_name);
			mHolder.mCb = (CheckBox)pView.findViewById(R.id.choose_dir_cb);
			pView.setTag(mHolder);
		}else
			mHolder = (Holder)pView.getTag();
		
		//Populate the View...
		mHolder.mTvFileName.setText(tFile.name());
		mHolder.mCb.setChecked(tFile.checked());
		// The tag is reset on every bind because a recycled check box may still carry the DFile of
		// the row it showed before.
		mHolder.mCb.setTag(tFile);
		mHolder.mCb.setOnClickListener(new Checked());
		
		return pView;
	}
	
	private class Holder
	{
		public TextView mTvFileName;
		public CheckBox mCb;
	}
	
	private class Checked implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			DFile tFile = (DFile)v.getTag();
			// The new state is the inverse of the model's flag rather than a value read from the
			// box.
			tFile.checked(!tFile.checked());
			mController.check(tFile);
		}
	}

}
