/*
 * Shows the downloaded files in a list and opens a tapped file with another app. The data source
 * is injected through dataSource, and the adapter is created over its list in onResume, so
 * refreshes requested before then do nothing. A tap fetches the row's file from the adapter and
 * sends a view intent whose MIME type is derived from the file's type. A warning toast is shown
 * when no app can handle it.
 */
package com.alvirex.download.fragments.downloaded;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvirex.download.R;
import com.alvirex.download.control.DDownloadController;
import com.alvirex.download.control.toast.DToastWarning;
import com.alvirex.download.fragments.generic.DDataSource;
import com.alvirex.download.fragments.generic.DFragmentGeneric;
import com.alvirex.download.models.DFile;
import com.alvirex.download.tools.DUtilities;
import com.alvirex.download.tools.adapters.DDownloadedListAdapter;

import java.io.File;
import java.util.List;

public class DFragmentDownloaded extends DFragmentGeneric {

	private DDownloadedListAdapter mAdapter;
	private ListView mListView;

	private DDownloadedDataSource mDataSource;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View tView = inflater.inflate(R.layout.lt_fg_downloaded, null);

		mListView = (ListView) tView.findViewById(R.id.downloaded_lv);
		mListView.setEmptyView(tView.findViewById(R.id.downloaded_tv_empty));
		mListView.setOnItemClickListener(new CLOpenFile());
		return tView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The adapter is rebuilt on each resume over the data source's current list; without an
		// injected data source, no adapter is set.
		if (mDataSource != null) {
			mAdapter = new DDownloadedListAdapter(mDataSource.files(),
					this.getActivity(), mDataSource);
			mListView.setAdapter(mAdapter);
		}

	}

	@Override
	public void dataSource(DDataSource pDataSource) {
		mDataSource = (DDownloadedDataSource) pDataSource;
	}

	@Override
	public void controller(DDownloadController pController) {
	}

	public void notifyDataSetChanged() {
		// The adapter is null until the first onResume with a data source set.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}


	private void openFile(DFile pFile) {

		Intent tOpenFile = new Intent(Intent.ACTION_VIEW);

		String tType = DUtilities.application(pFile.type());

		File tFile = new File(pFile.path());

		tOpenFile.setDataAndType(Uri.fromFile(tFile), tType);
		try {
			startActivity(tOpenFile);
		} catch (ActivityNotFoundException e) {
			new DToastWarning(getActivity()).printMessage(R.string.warning_can_not_open_file);
		}

	}

	public interface DFragmentDownloadedDataSource {
		void notifyDataSetChanged();

		void addFile(DFile pFile);

		List<DFile> files();
	}

	private class CLOpenFile implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int pLocation, long id) {

			DFile tFile = (DFile) mAdapter.getItem(pLocation);

			openFile(tFile);
		}
	}
}
