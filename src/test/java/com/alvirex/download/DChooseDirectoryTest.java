/*
 * Robolectric tests for the folder chooser. setUp clears the state left by earlier tests, creates
 * alpha/inner and beta under the download folder and starts the chooser. The main test browses
 * into alpha and back, tries rejected and accepted folder names, saves gamma and checks that a
 * download then lands there. The other tests add the fragment to a plain container and check that
 * a clicked folder is what gets saved.
 */
package com.alvirex.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvirex.download.activities.DChooseDirectory;
import com.alvirex.download.fragments.choosedirectory.DFragmentChooseDirectory;
import com.alvirex.download.models.DFile;
import com.alvirex.download.tools.DApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric runs the activities and the main looper inside the JVM, so the files and database
 * outlive a single test.
 */
@RunWith(RobolectricTestRunner.class)
public class DChooseDirectoryTest {

    private DChooseDirectory mActivity;

    @Before
    public void setUp() {

        // Clearing comes before making the folders, or it would delete them.
        DHost.clear();
        new File(DApp.mStrDownloadFolder, "alpha/inner").mkdirs();
        new File(DApp.mStrDownloadFolder, "beta").mkdirs();
        // setup() drives the activity through create, start and resume, so the list is filled when
        // the test begins.
        mActivity = Robolectric.buildActivity(DChooseDirectory.class).setup().get();
    }

    /**
     * Reads names from the adapter rather than from laid-out row views, in adapter order.
     */
    private List<String> folders() {

        ListView tList = (ListView) mActivity.findViewById(R.id.choose_directory_lv);
        List<String> tNames = new ArrayList<String>();
        for (int i = 0; i < tList.getAdapter().getCount(); i++) {
            tNames.add(((DFile) tList.getAdapter().getItem(i)).name());
        }
        return tNames;
    }

    /**
     * Opens the dialog from the menu, types the name and presses OK; when a name is rejected the
     * dialog stays open, and later calls read the newest dialog.
     */
    private void newFolder(String pStrName) {

        shadowOf(mActivity).clickMenuItem(R.id.menu_new_folder);
        Dialog tDialog = ShadowDialog.getLatestDialog();
        ((EditText) tDialog.findViewById(R.id.dialog_create_new_folder_et)).setText(pStrName);
        tDialog.findViewById(R.id.dialog_create_new_folder_ok).performClick();
    }

    @Test
    public void theChooserBrowsesCreatesAndChoosesTheFolderOfNewDownloads() throws Exception {

        // Only the top-level folders are listed, in name order; inner appears only after alpha is
        // opened.
        assertEquals(List.of("alpha", "beta"), folders());
        ListView tList = (ListView) mActivity.findViewById(R.id.choose_directory_lv);
        // Position 0 is alpha; clicking it opens the folder instead of leaving the list as it is.
        tList.performItemClick(null, 0, 0);
        assertEquals(List.of("inner"), folders());
        TextView tCurrent = (TextView) mActivity.findViewById(R.id.choose_directory_tv_current_folder);
        // The label shows the absolute path of the folder being browsed.
        assertEquals(new File(DApp.mStrDownloadFolder, "alpha").getAbsolutePath(), tCurrent.getText().toString());
        shadowOf(mActivity).clickMenuItem(R.id.menu_up);
        assertEquals(List.of("alpha", "beta"), folders());

        // A name that is only spaces counts as empty.
        newFolder("  ");
        assertEquals("The folder name is empty or exists already", DHost.warning());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // An existing name is rejected and the dialog stays open.
        newFolder("beta");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // 300 characters is longer than common file systems allow for a name (255 bytes), so
        // creating the folder fails and gives a different warning.
        newFolder("x".repeat(300));
        assertEquals("The folder can not be created", DHost.warning());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        newFolder("gamma");
        // Only an accepted name closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        File tGamma = new File(DApp.mStrDownloadFolder, "gamma");
        assertTrue(tGamma.isDirectory());
        // The new folder appears in name order, and browsing stays at the root.
        assertEquals(List.of("alpha", "beta", "gamma"), folders());

        // Saves gamma rather than the root being browsed, under the key whose string is
        // setting_current_folder.
        shadowOf(mActivity).clickMenuItem(R.id.menu_choose);
        assertTrue(mActivity.isFinishing());
        assertEquals(tGamma.getAbsolutePath(), PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("setting_current_folder", null));

        // A fresh DHost starts the main activity, which uses the saved folder for new downloads.
        DServer tServer = new DServer();
        byte[] tData = DServer.bytes(1000);
        final DHost tHost = new DHost();
        tHost.add(tServer.add("chosen.txt", tData));
        assertTrue(tHost.drain(() -> tHost.isDownloaded("chosen.txt"), 30000));
        tServer.stop();
        assertArrayEquals(tData, Files.readAllBytes(new File(tGamma, "chosen.txt").toPath()));
    }

    @Test
    public void theFolderFragmentCanBeAddedToAContainer() {

        // A plain Activity whose container has the same id, choose_directory_fg, that
        // DChooseDirectory uses to find the fragment.
        Activity tActivity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout tContainer = new FrameLayout(tActivity);
        tContainer.setId(R.id.choose_directory_fg);
        tActivity.setContentView(tContainer);
        // commitNow builds the fragment's view before the assertion instead of waiting for the
        // looper.
        tActivity.getFragmentManager().beginTransaction().add(tContainer.getId(), new DFragmentChooseDirectory()).commitNow();
        assertTrue(tContainer.findViewById(R.id.choose_directory_lv) instanceof ListView);
    }

    @Test
    public void withNoFolderCheckedChooseStoresTheCurrentFolder() {

        ((ListView) mActivity.findViewById(R.id.choose_directory_lv)).performItemClick(null, 1, 1);
        // Position 1 is beta; the click opens it, so the saved value is beta's path.
        shadowOf(mActivity).clickMenuItem(R.id.menu_choose);
        assertEquals(new File(DApp.mStrDownloadFolder, "beta").getAbsolutePath(), PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("setting_current_folder", null));
    }
}
