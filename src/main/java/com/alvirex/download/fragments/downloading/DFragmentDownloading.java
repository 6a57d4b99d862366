package com.alvirex.download.fragments.downloading;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvirex.download.R;
import com.alvirex.download.control.DDownloadController;
import com.alvirex.download.fragments.generic.DDataSource;
import com.alvirex.download.fragments.generic.DFragmentGeneric;
import com.alvirex.download.models.DFileDownload;
import com.alvirex.download.tools.adapters.DDownloadingListAdapter;

import java.util.List;

/**
 * Lists files being downloaded; a click on a row pauses or resumes that download through the
 * controller.
 */
public class DFragmentDownloading extends DFragmentGeneric {

    // Views
    private ListView mListView;

    // Adapter
    private DDownloadingListAdapter mAdapter;

    // Data source
    private DDownloadingDataSource mDataSource;

    // Controller
    private DDownloadController mController;


    public DFragmentDownloading() {

    }

    // ------------------------------------------------------------------------------------
    // Lifecycle
    // ------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with a null parent, so layout params from the container are not applied to the
        // root view.
        View tView = inflater.inflate(R.layout.lt_fg_downloading, null);

        mListView = (ListView) tView.findViewById(R.id.fg_downloading_lv);
        mListView.setOnItemClickListener(new ClickToPause());
        // A view made again for a fragment that already has its adapter gets that adapter here.
        mListView.setAdapter(mAdapter);

        return tView;
    }

    @Override
    public void onResume() {

        super.onResume();

        // Builds the adapter on first resume and only refreshes it afterwards.
        reload();
    }

    // ------------------------------------------------------------------------------------
    // Public Methods
    // ------------------------------------------------------------------------------------

    @Override
    public void dataSource(DDataSource pDataSource) {

        // Must be a DDownloadingDataSource, otherwise the cast throws ClassCastException.
        this.mDataSource = (DDownloadingDataSource) pDataSource;
    }

    /* update the data of listviews changing just the data in question */
    public void notifyDataSetChanged() {
    
        // Throws NullPointerException if called before reload() has created the adapter.
        mAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void controller(DDownloadController pController) {
    
        this.mController = pController;
    }
    
    public void reload() {
        
        // The adapter is created only once a data source is set; with no data source nothing
        // happens and the list stays empty.
        if (mAdapter == null && mDataSource != null) {
            
            // The adapter shares the data source's list, so later changes need only
            // notifyDataSetChanged.
            mAdapter = new DDownloadingListAdapter(mDataSource.files(), mController, getActivity());
            mListView.setAdapter(mAdapter);
        } else if (mDataSource != null) {
            
            mAdapter.notifyDataSetChanged();
        }
    }

    // ------------------------------------------------------------------------------------
    // Aux. Classes
    // ------------------------------------------------------------------------------------

    /* delegate the methods who return the information necessaries to configure
     * and what appear on the cards, including the actions from the control */
    public interface DFragmentDownloadingDataSource {

        public boolean addFile(DFileDownload pFile);

        public boolean removeFile(DFileDownload pFile);

        public List<DFileDownload> files();
    }

    /* methods that listen the actions on the cards like click and others */
    public interface DFragmentDownloadingController {


    }

    /* pause or play an downloading click on list view */
    private class ClickToPause implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pItemPosition, long id) {

            // The controller must be set before a click, or pauseOrResume throws
            // NullPointerException.
            DFileDownload tFile = (DFileDownload) mAdapter.getItem(pItemPosition);
            
            mController.pauseOrResume(tFile);
        }
    }
}
