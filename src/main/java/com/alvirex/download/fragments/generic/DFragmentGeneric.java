/*
 * Base for tab fragments, which receive a data source and a download controller; each resume makes
 * the host activity, which must be a DMainActivity, change its menu.
 */
package com.alvirex.download.fragments.generic;

import android.support.v4.app.Fragment;

import com.alvirex.download.activities.mainactivity.DMainActivity;
import com.alvirex.download.control.DDownloadController;

public abstract class DFragmentGeneric extends Fragment {

    public abstract void dataSource(DDataSource pDataSource);

    public abstract void controller(DDownloadController pController);
    
    @Override
    public void onResume() {

        super.onResume();

        ((DMainActivity) getActivity()).changeMenu();
    }
}
