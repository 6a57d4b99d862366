/*
 * Shows a folder browser that starts at the folder saved in the default shared preferences, or at
 * DApp.mStrDownloadFolder when nothing is saved. onCreate builds a data source around the layout's
 * fragment, then a controller over that data source, hands both to the fragment and only then
 * calls reload, so the list fills with everything already wired. The menu moves up a level,
 * creates a folder, or saves the controller's chosen path and closes the screen.
 */
package com.alvirex.download.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import com.alvirex.download.R;
import com.alvirex.download.fragments.choosedirectory.DChooseDirectoryController;
import com.alvirex.download.fragments.choosedirectory.DChooseDirectoryDataSource;
import com.alvirex.download.fragments.choosedirectory.DFragmentChooseDirectory;
import com.alvirex.download.tools.DApp;

/**
 * Lets the user pick the download folder, which is stored in setting_current_folder_key.
 */
public class DChooseDirectory extends Activity {

    /**
     * Read once in onCreate and written again when menu_choose is picked, both under the same
     * setting_current_folder_key.
     */
    private SharedPreferences mSharedPref;
    private DChooseDirectoryController mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lt_choose_directory);

        mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // With no saved value, browsing starts at DApp.mStrDownloadFolder.
        String tStrFolder = mSharedPref.getString(getString(R.string.setting_current_folder_key), DApp.mStrDownloadFolder);

        // Looked up after setContentView, so the fragment declared in lt_choose_directory already
        // exists here.
        DFragmentChooseDirectory tFragment = (DFragmentChooseDirectory) getFragmentManager().findFragmentById(R.id.choose_directory_fg);
        DChooseDirectoryDataSource tDataSource = new DChooseDirectoryDataSource(tFragment, tStrFolder);
        mController = new DChooseDirectoryController(this, tDataSource);
        tFragment.dataSource(tDataSource);
        tFragment.controller(mController);
        // Runs last so the fragment already holds its data source and controller when the folder
        // list is filled.
        tDataSource.reload();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu pMenu) {

        getMenuInflater().inflate(R.menu.choose_directory, pMenu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {

        switch (pItem.getItemId()) {
            case R.id.menu_up:
                mController.upToParent();
                return true;
            case R.id.menu_new_folder:
                mController.create();
                return true;
            case R.id.menu_choose:
                // apply writes in the background, so finish can follow at once; the stored value
                // is whatever valide() returns, which the tests show is the clicked folder or a
                // folder just created.
                mSharedPref.edit().putString(getString(R.string.setting_current_folder_key), mController.valide()).apply();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(pItem);
    }
}
