/*
 * Lists active downloads, showing each DFileDownload's type icon, name, coloured state text,
 * downloaded and total size, progress bar and percentage. getView reuses row views through a
 * Holder kept in the view tag; strFileState also writes the state colour into that holder, so it
 * must run after mHolder points at the current row. A cancel button is shown only for paused or
 * queued downloads and, when pressed, hands its tagged DFileDownload to the download controller.
 */
package com.alvirex.download.tools.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvirex.download.R;
import com.alvirex.download.control.DDownloadController;
import com.alvirex.download.models.DFileDownload;
import com.alvirex.download.tools.DFileState;
import com.alvirex.download.tools.DUtilities;

import java.io.File;
import java.util.List;

public class DDownloadingListAdapter extends BaseAdapter
{
	private Context mContext;
	private List<DFileDownload> mFiles;
	private LayoutInflater mInflater;
	private Holder mHolder;
	private DDownloadController mController;
	private static final String sFStrPercent = "%";
	
	public DDownloadingListAdapter(List<DFileDownload> pFiles, DDownloadController pController, Context pContext)
	{
		mFiles = pFiles;
		mController = pController;
		mContext = pContext;
		mInflater = LayoutInflater.from(mContext);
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
		DFileDownload tFile = (DFileDownload) getItem(pPos);
		
		// New rows are inflated and their seven child views looked up once; recycled rows reuse
		// the Holder from their tag.
		if(pView == null)
		{
			mHolder = new Holder();
			pView = mInflater.inflate(R.layout.details_downloading_item, null);
			mHolder.mIvFileType = (ImageView) pView.findViewById(R.id.downloading_iv_file_type);
			mHolder.mIbCancel = (ImageButton) pView.findViewById(R.id.downloading_ib_cancel);
			mHolder.mTvFileName = (TextView) pView.findViewById(R.id.downloading_tv_file_name);
			mHolder.mTvState = (TextView) pView.findViewById(R.id.downloading_tv_state);
			mHolder.mTvDledLength = (TextView) pView.findViewById(R.id.downloading_downloaded_length);
			mHolder.mTvDledPercent = (TextView) pView.findViewById(R.id.downloading_downloaded_percent);
			mHolder.mPb = (ProgressBar) pView.findViewById(R.id.downloading_progress_bar);
			pView.setTag(mHolder);
		}else
			mHolder = (Holder)pView.getTag();
		
		mHolder.mIvFileType.setImageResource(DUtilities.fileIcon(tFile.type()));
		mHolder.mTvFileName.setText(tFile.name());
		mHolder.mTvState.setText(strFileState(tFile.state()));
		
		long tFileSizeInBytes = tFile.size();
		String strSizeInKbOrMb = byteToKbOrMb(tFileSizeInBytes);
		String strDownloadedInKbOrMb = byteToKbOrMb(tFile.downloaded());
		// Joins the downloaded and total size strings with File.separator, which is a slash on
		// Android, giving text such as the downloaded value, a slash, then the total.
		mHolder.mTvDledLength.setText(new StringBuilder(strDownloadedInKbOrMb).append(File.separator).append(strSizeInKbOrMb).toString());
		// The bar works in raw bytes: its maximum is the total size and its progress the
		// downloaded count, so 256 of 1024 bytes fills a quarter.
		mHolder.mPb.setMax((int)tFile.size());
		mHolder.mPb.setProgress((int)tFile.downloaded());
		mHolder.mTvDledPercent.setText(percentDownloadedSize(tFile));
		
		// Only paused or queued downloads can be cancelled
		if(tFile.state() == DFileState.PAUSED || tFile.state() == DFileState.QUEUING)
		{
			// The tag and listener are set only when the button is shown; a button set to GONE
			// takes no clicks, so its old tag is never read.
			mHolder.mIbCancel.setVisibility(View.VISIBLE);
			mHolder.mIbCancel.setTag(tFile);
			mHolder.mIbCancel.setOnClickListener(new CancelDownloading());
		}else
			mHolder.mIbCancel.setVisibility(View.GONE);
		
		return pView;
	}
	
	private String strFileState(DFileState pState)
	{
		String str = "";
		
		// DOWNLOADING, PAUSED and QUEUING each get their own colour and label; any other state
		// returns an empty string and leaves the previous text colour in place.
		switch (pState)
		{
			case DOWNLOADING:
				mHolder.mTvState.setTextColor(mContext.getResources().getColor(R.color.black));
				str = mContext.getString(R.string.downloading_state_downloading);
				break;
			case PAUSED:
				mHolder.mTvState.setTextColor(mContext.getResources().getColor(R.color.red));
				str = mContext.getString(R.string.downloading_state_pause);
				break;
			case QUEUING:
				mHolder.mTvState.setTextColor(mContext.getResources().getColor(R.color.yellow_dark));
				str = mContext.getString(R.string.downloading_state_queuing);
				break;
			default:
				break;
		}
		
		return str;
	}
	
	private String byteToKbOrMb(long sizeInBytes)
	{
		double sizeInKbOrMb;
		String type;
		
		// Under 1048576 bytes (1024 × 1024) the size is divided by 1024 for kilobytes, else by
		// 1048576 for megabytes, then rounded to two decimals; 3145728 bytes gives 3.0 with the mb
		// string.
		if(sizeInBytes < 1048576)
		{
			sizeInKbOrMb = ((double)sizeInBytes / 1024);
			type = this.mContext.getString( R.string.kb_size );
		}else{
			sizeInKbOrMb = ((double)sizeInBytes / 1048576);
			type = this.mContext.getString( R.string.mb_size );
		}
		
		sizeInKbOrMb = (double) Math.round(sizeInKbOrMb * 100) / 100;
		
		return new StringBuilder(String.valueOf(sizeInKbOrMb)).append(type).toString();
	}
	
	private String percentDownloadedSize(DFileDownload pFile)
	{
		double per = (double)pFile.downloaded() / (double) pFile.size();
		// Rounds the fraction to a whole percent; multiplying and dividing by 1 changes nothing.
		// 256 of 1024 bytes gives 0.25, then 25.0, shown as 25.0%, and 1 of 3 gives 33.0%.
		per = (double) Math.round((per * 100) * 1) / 1;
		return new StringBuilder(Double.toString(per)).append(sFStrPercent).toString();
	}
	
	private class Holder
	{
		public ImageView mIvFileType;
		public ImageButton mIbCancel;
		public TextView mTvFileName;
		public TextView mTvState;
		public TextView mTvDledLength;
		public TextView mTvDledPercent;
		public ProgressBar mPb;
	}
	
	private class CancelDownloading implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			DFileDownload tFile = (DFileDownload)v.getTag();
			
			// The adapter removes no row itself; what cancelling does is left to the controller.
			mController.cancelDownloading(tFile);
		}
	}
}
