/*
 * Runs the main screen, where two action-bar tabs in a ViewPager share one DDownloadController.
 * onCreate makes the download and chunk folders, builds the downloading and downloaded data
 * sources, gives both to the controller, and puts those same instances into the tabs. It then
 * registers a connectivity receiver that forwards to the controller and asks the controller for
 * the paused files. The options menu depends on the selected page: Add on the downloading tab,
 * Delete on the other one. The Add dialog turns the typed text into a URL for the controller.
 */
package com.alvirex.download.activities.mainactivity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.alvirex.download.R;
import com.alvirex.download.control.DDownloadController;
import com.alvirex.download.control.DNetworkReceiver;
import com.alvirex.download.control.toast.DToastWarning;
import com.alvirex.download.fragments.downloaded.DDownloadedDataSource;
import com.alvirex.download.fragments.downloaded.DFragmentDownloaded;
import com.alvirex.download.fragments.downloading.DDownloadingDataSource;
import com.alvirex.download.fragments.downloading.DFragmentDownloading;
import com.alvirex.download.models.DTabInfo;
import com.alvirex.download.tools.DApp;
import com.alvirex.download.tools.DPreferences;
import com.alvirex.download.tools.adapters.DViewPagerAdapter;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The app's start: the Downloading and Downloaded tabs over one download controller.
 */
public class DMainActivity extends FragmentActivity {

    /**
     * Its current page decides which menu items onPrepareOptionsMenu shows.
     */
    private ViewPager mViewPager;
    /**
     * One instance is shared by both tabs and the network receiver, so pausing, resuming and
     * finishing all go through the same state.
     */
    private DDownloadController mController;
    /**
     * Kept as a field because onResume reloads it and the Delete item acts on it.
     */
    private DDownloadedDataSource mDownloadedDataSource;
    /**
     * Kept so onDestroy can unregister the same instance that onCreate registered.
     */
    private DNetworkReceiver mNetworkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lt_main);

        // The download threads write into these folders.
        new File(DApp.mStrDownloadFolder).mkdirs();
        // mkdirs has no effect when the folder already exists, so this runs on every start.
        new File(DApp.mFStrChunkFolder).mkdirs();

        ActionBar tActionBar = getActionBar();
        // Tab navigation mode makes the action-bar tabs added below appear as tabs.
        tActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        mViewPager = (ViewPager) findViewById(R.id.main_vp);

        DDownloadingDataSource tDownloadingDataSource = new DDownloadingDataSource();
        mDownloadedDataSource = new DDownloadedDataSource(PreferenceManager.getDefaultSharedPreferences(this), this);
        // The controller gets the same data source objects that go into the tabs below, so its
        // changes show up in the fragments' lists.
        mController = new DDownloadController(tDownloadingDataSource, mDownloadedDataSource, this);

        // Tabs are added in the order of DOWNLOADING_TAB_INDEX and DOWNLOADED_TAB_INDEX.
        DViewPagerAdapter tAdapter = new DViewPagerAdapter(getSupportFragmentManager(), tActionBar, mViewPager, this, this);
        tAdapter.addTab(new DTabInfo.DTabBuilder()
                .tab(tActionBar.newTab().setText(R.string.tab_downloading))
                .classFragment(DFragmentDownloading.class)
                .dataSource(tDownloadingDataSource)
                .controller(mController)
                .build());
        tAdapter.addTab(new DTabInfo.DTabBuilder()
                .tab(tActionBar.newTab().setText(R.string.tab_downloaded))
                .classFragment(DFragmentDownloaded.class)
                .dataSource(mDownloadedDataSource)
                .controller(mController)
                .build());

        // Connectivity broadcasts reach the controller through this receiver; the tests show a
        // loss pauses running downloads and a reconnection resumes only those.
        mNetworkReceiver = new DNetworkReceiver(mController);
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Runs after the tabs and receiver are set up; the tests show it brings back downloads
        // that were paused in an earlier activity, with their progress.
        mController.getPausedFiles();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // The download folder may have been changed in the settings.
        mDownloadedDataSource.reload();
    }

    @Override
    protected void onDestroy() {

        // Unregisters before super.onDestroy, pairing the registerReceiver in onCreate so no
        // receiver outlives this activity.
        unregisterReceiver(mNetworkReceiver);
        super.onDestroy();
    }

    /* redraw the menu to fit the selected tab */
    public void changeMenu() {

        // Makes the framework call onPrepareOptionsMenu again, which re-reads the current page.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu pMenu) {

        getMenuInflater().inflate(R.menu.main, pMenu);
        return super.onCreateOptionsMenu(pMenu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu pMenu) {

        // Only DOWNLOADING_TAB_INDEX counts as downloading; any other page shows Delete instead of
        // Add, and Settings stays visible either way.
        boolean tDownloading = mViewPager.getCurrentItem() == DViewPagerAdapter.DOWNLOADING_TAB_INDEX;
        pMenu.findItem(R.id.menu_add).setVisible(tDownloading);
        pMenu.findItem(R.id.menu_delete).setVisible(!tDownloading);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {

        switch (pItem.getItemId()) {
            case R.id.menu_add:
                showAddDialog();
                return true;
            case R.id.menu_delete:
                // The tests show this deletes only the checked files, or asks before deleting all
                // of them when none is checked.
                mDownloadedDataSource.delete();
                return true;
            case R.id.menu_settings:
                startActivity(new Intent(this, DPreferences.class));
                return true;
        }
        return super.onOptionsItemSelected(pItem);
    }

    /* ask for the URL of a new download */
    private void showAddDialog() {

        // Inflated with no parent; the dialog sets the real parent once it shows the view.
        View tView = getLayoutInflater().inflate(R.layout.dialog_add_url, null);
        // final so the anonymous click listener can read the field when OK is pressed.
        final EditText tEtUrl = (EditText) tView.findViewById(R.id.dialog_add_url_et);

        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_add_url_title)
                .setView(tView)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface pDialog, int pWhich) {
                        try {
                            // The URL constructor checks only the syntax: "not a url" has no
                            // protocol and ends in the catch, while an unreachable host passes
                            // here and fails later in the download.
                            mController.beginDownload(new URL(tEtUrl.getText().toString().trim()));
                        } catch (MalformedURLException e) {
                            new DToastWarning(DMainActivity.this).printMessage(R.string.warning_can_not_download);
                        }
                    }
                })
                .show();
    }
}
