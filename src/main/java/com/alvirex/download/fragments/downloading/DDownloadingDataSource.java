/*
 * Holds the list of downloads shown on the downloading tab and passes refresh requests to the
 * fragment bound through fragment(). The fragment passes this same list instance to its adapter,
 * so files added or removed here reach the list view once notifyDataSetChanged or reload runs.
 */
package com.alvirex.download.fragments.downloading;

import com.alvirex.download.fragments.generic.DDataSource;
import com.alvirex.download.fragments.generic.DFragmentGeneric;
import com.alvirex.download.models.DFileDownload;

import java.util.ArrayList;
import java.util.List;

public class DDownloadingDataSource extends DDataSource implements DFragmentDownloading.DFragmentDownloadingDataSource {

    private DFragmentDownloading mFragment;
    
    private List<DFileDownload> mFiles = new ArrayList<DFileDownload>();

    @Override
    public boolean removeFile(DFileDownload pFile) {

        return mFiles.remove(pFile);
    }

    @Override
    public boolean addFile(DFileDownload pFile) {

        return mFiles.add(pFile);
    }

    @Override
    public void fragment(DFragmentGeneric pFragment) {

        mFragment = (DFragmentDownloading) pFragment;
    }

    @Override
    public List<DFileDownload> files() {
    
        return mFiles;
    }

    public void notifyDataSetChanged() {

        // Until fragment() binds a fragment, refresh calls do nothing.
        if (mFragment != null) {
        
            mFragment.notifyDataSetChanged();
        }
    }

    public void reload() {
        
        if (mFragment != null) {
            
            mFragment.reload();
        }
        
    }
    
    
}
