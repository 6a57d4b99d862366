/*
 * Lists finished downloads with name, size, date, type icon and a check box, reading each row from
 * a DFile in the list it was given. getView reuses row views through a Holder kept in the view
 * tag, formats the size with byteToKbOrMb and the timestamp with date, and tags the check box with
 * its DFile. A click copies the box's new state into that DFile and then reports it to the data
 * source.
 */
package com.alvirex.download.tools.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvirex.download.R;
import com.alvirex.download.fragments.downloaded.DDownloadedDataSource;
import com.alvirex.download.models.DFile;
import com.alvirex.download.tools.DUtilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DDownloadedListAdapter extends BaseAdapter
{
	private List<DFile> mFiles;
	private Context mContext;
	private LayoutInflater mInflater;
	private Holder mHolder;
	private DDownloadedDataSource mDataSource;
	
	public DDownloadedListAdapter(List<DFile> pFiles, Context pContext, DDownloadedDataSource pDataSource)
	{
		mFiles = pFiles;
		mContext = pContext;
		mInflater = LayoutInflater.from(pContext);
		mDataSource = pDataSource;
	}

	@Override
	public int getCount()
	{
		return mFiles.size();
	}

	@Override
	public Object getItem(int pPos)
	{
		return mFiles.get(pPos);
	}

	@Override
	public long getItemId(int pPos)
	{
		return pPos;
	}

	@Override
	public View getView(int pPos, View pView, ViewGroup pParent)
	{
		DFile tFile = (DFile) getItem(pPos);
		
		// New rows are inflated and their child views looked up once; recycled rows reuse the
		// Holder stored in their tag.
		if(pView == null)
		{
			mHolder = new Holder();
			pView = mInflater.inflate(R.layout.lt_fg_browser_downloaded_file, null);
			mHolder.mTvFileName = (TextView)pView.findViewById(R.id.downloaded_tv_file_name);
			mHolder.mTvFileSize = (TextView)pView.findViewById(R.id.downloaded_tv_file_size);
			mHolder.mTvFileDate = (TextView)pView.findViewById(R.id.downloaded_tv_date);
			mHolder.mIvFileType = (ImageView)pView.findViewById(R.id.downloaded_iv_file_type);
			mHolder.mCb = (CheckBox) pView.findViewById(R.id.downloaded_cb);			
			
			pView.setTag(mHolder);
		}else
			mHolder = (Holder)pView.getTag();
		
		mHolder.mTvFileName.setText(tFile.name());
		mHolder.mTvFileSize.setText(byteToKbOrMb(tFile.size()));
		mHolder.mTvFileDate.setText(date(tFile.timestamp()));
		mHolder.mIvFileType.setImageResource(DUtilities.fileIcon(tFile.type()));
		mHolder.mCb.setChecked(tFile.checked());
		// Tagging the box with the current DFile lets the listener find the right entry even after
		// the row view has been recycled for another position.
		mHolder.mCb.setTag(tFile);
		mHolder.mCb.setOnClickListener(new CLCheck());

		return pView;
	}
	
	/**
	 * Formats a millisecond epoch time with the pattern from the string resources; a new
	 * SimpleDateFormat is built on each call, using the default locale and time zone.
	 */
	private String date(long pMilliseconds)
	{
		String tStrPattern = mContext.getString(R.string.downloaded_time_pattern);
		Date tDate = new Date(pMilliseconds);
		SimpleDateFormat tSDF = new SimpleDateFormat(tStrPattern);
		return tSDF.format(tDate);
	}
	
	private String byteToKbOrMb(long sizeInBytes)
	{	
		double sizeInKbOrMb;
		String type;
		
		// 1048576 is 1024 × 1024: below one megabyte the size is given in kilobytes, otherwise in
		// megabytes. For example 1536 bytes gives 1.5 with the kb string, and 5242880 bytes gives
		// 5.0 with the mb string.
		if(sizeInBytes < 1048576)
		{
			sizeInKbOrMb = ((double)sizeInBytes / 1024);
			type = this.mContext.getString( R.string.kb_size );
		}else{
			sizeInKbOrMb = ((double)sizeInBytes / 1048576);
			type = this.mContext.getString( R.string.mb_size );
		}

		// Rounds to two decimals: 1000 bytes is 0.9765625 kb, times 100 is 97.65625, rounded to
		// 98, divided back to 0.98. String.valueOf keeps a trailing .0 for whole values.
		sizeInKbOrMb = (double) Math.round(sizeInKbOrMb * 100) / 100;
		
		return new StringBuilder(String.valueOf(sizeInKbOrMb)).append(type).toString();
	}
	
	private class Holder
	{
		private TextView mTvFileName;
		private TextView mTvFileSize;
		private TextView mTvFileDate;
		private ImageView mIvFileType;
		private CheckBox mCb;
	}
	
	private class CLCheck implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			DFile tFile = (DFile)v.getTag();
			// The state is read from the check box, which has already toggled itself by the time
			// its click listener runs.
			tFile.checked(((CheckBox)v).isChecked());
			mDataSource.checkedFile(tFile);
		}
	}
}
