/*
 * Robolectric tests of the main screen: its tabs and per-tab menus, the settings entries,
 * concurrent and queued downloads that end byte-identical with a notification, a server without
 * range support, a recreated tab view, the warnings for bad input, and opening and deleting files
 * on the Downloaded tab. setUp clears what earlier tests left and starts a fresh DServer that
 * tearDown stops. Each test builds its own DHost, so anything it sets in the preferences
 * beforehand takes effect when the activity starts.
 */
package com.alvirex.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvirex.download.activities.DChooseDirectory;
import com.alvirex.download.models.DFile;
import com.alvirex.download.tools.DApp;
import com.alvirex.download.tools.DFileState;
import com.alvirex.download.tools.DPreferences;
import com.alvirex.download.tools.adapters.DViewPagerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DMainActivityTest {

    /**
     * A fresh server for each test, stopped in tearDown so it does not keep serving into later
     * tests.
     */
    private DServer mServer;

    @Before
    public void setUp() throws Exception {

        DHost.clear();
        mServer = new DServer();
    }

    @After
    public void tearDown() {

        mServer.stop();
    }

    private static byte[] downloadedBytes(String pStrName) throws Exception {

        // With no folder chosen, downloads land in DApp.mStrDownloadFolder.
        return Files.readAllBytes(new File(DApp.mStrDownloadFolder, pStrName).toPath());
    }

    @Test
    public void startShowsBothTabsAndTheMenuOfEach() {

        DHost tHost = new DHost();
        assertEquals(2, tHost.mActivity.getActionBar().getTabCount());
        assertEquals("Downloading", tHost.mActivity.getActionBar().getTabAt(DViewPagerAdapter.DOWNLOADING_TAB_INDEX).getText());
        assertEquals("Downloaded", tHost.mActivity.getActionBar().getTabAt(DViewPagerAdapter.DOWNLOADED_TAB_INDEX).getText());

        // The first page is the downloading tab, so Add is shown and Delete is hidden.
        Menu tMenu = shadowOf(tHost.mActivity).getOptionsMenu();
        assertTrue(tMenu.findItem(R.id.menu_add).isVisible());
        assertFalse(tMenu.findItem(R.id.menu_delete).isVisible());
        assertTrue(tMenu.findItem(R.id.menu_settings).isVisible());

        // Selecting the other tab and idling lets the page change rebuild the menu before it is
        // read again.
        tHost.mActivity.getActionBar().setSelectedNavigationItem(DViewPagerAdapter.DOWNLOADED_TAB_INDEX);
        tHost.idle();
        tMenu = shadowOf(tHost.mActivity).getOptionsMenu();
        assertFalse(tMenu.findItem(R.id.menu_add).isVisible());
        assertTrue(tMenu.findItem(R.id.menu_delete).isVisible());
        assertTrue(tMenu.findItem(R.id.menu_settings).isVisible());

        // The Settings item starts DPreferences.
        shadowOf(tHost.mActivity).clickMenuItem(R.id.menu_settings);
        assertEquals("com.alvirex.download.tools.DPreferences",
                shadowOf(tHost.mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSettingsOfferTheConcurrentLimitAndTheFolderChooser() {

        DPreferences tSettings = Robolectric.buildActivity(DPreferences.class).setup().get();
        ListPreference tLimit = (ListPreference) tSettings.findPreference("setting_concurent_download");
        // The limit defaults to "3", and its first choice is "1".
        assertEquals("3", tLimit.getValue());
        assertEquals("1", tLimit.getEntryValues()[0]);
        Preference tFolder = tSettings.findPreference("setting_current_folder");
        // The folder entry opens the chooser through its intent instead of storing a value itself.
        assertEquals(DChooseDirectory.class.getName(), tFolder.getIntent().getComponent().getClassName());
    }

    @Test
    public void addedDownloadsEndByteIdenticalInTheDownloadedTabWithANotification() throws Exception {

        // The tests show 3000000 bytes give eight chunks and 300000 give one.
        byte[] tBig = DServer.bytes(3000000);
        byte[] tSmall = DServer.bytes(300000);
        mServer.mDelay = 50;
        final DHost tHost = new DHost();
        tHost.add(mServer.add("big.zip", tBig));
        tHost.add(mServer.add("small.txt", tSmall));
        // Both download at once because the default limit of 3 leaves room.
        assertEquals(DFileState.DOWNLOADING, tHost.downloading("big.zip").state());
        assertEquals(DFileState.DOWNLOADING, tHost.downloading("small.txt").state());
        assertEquals(8, tHost.downloading("big.zip").chunks().size());
        assertEquals(1, tHost.downloading("small.txt").chunks().size());

        // Done only when nothing is left downloading and both files are listed as downloaded.
        assertTrue(tHost.drain(() -> tHost.downloading().isEmpty() && tHost.downloaded().size() == 2, 60000));
        assertArrayEquals(tBig, downloadedBytes("big.zip"));
        assertArrayEquals(tSmall, downloadedBytes("small.txt"));

        NotificationManager tManager = (NotificationManager) tHost.mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> tTitles = new ArrayList<String>();
        // Each finished download has a notification whose title is the file name.
        for (Notification tNotification : shadowOf(tManager).getAllNotifications()) {
            tTitles.add(tNotification.extras.getString(Notification.EXTRA_TITLE));
        }
        assertTrue(tTitles.contains("big.zip"));
        assertTrue(tTitles.contains("small.txt"));
    }

    @Test
    public void aServerWithoutRangesGivesOneChunk() throws Exception {

        byte[] tData = DServer.bytes(1000000);
        // Without range support, even 1000000 bytes give a single chunk.
        mServer.mNoRanges = true;
        mServer.mDelay = 20;
        final DHost tHost = new DHost();
        tHost.add(mServer.add("whole.bin", tData));
        // Waits until the chunk list is filled, because chunks appear only after the download has
        // started.
        assertTrue(tHost.drain(() -> tHost.downloading("whole.bin").chunks().size() > 0, 10000));
        assertEquals(1, tHost.downloading("whole.bin").chunks().size());
        assertTrue(tHost.drain(() -> tHost.isDownloaded("whole.bin"), 60000));
        assertArrayEquals(tData, downloadedBytes("whole.bin"));
    }

    @Test
    public void withALimitOfOneTheSecondDownloadQueuesAndThenFinishes() throws Exception {

        // Written before the DHost is built, so the activity starts with a limit of one.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putString("setting_concurent_download", "1").commit();
        mServer.mDelay = 100;
        byte[] tFirst = DServer.bytes(1200000);
        byte[] tSecond = DServer.bytes(200000);
        final DHost tHost = new DHost();
        tHost.add(mServer.add("first.bin", tFirst));
        tHost.add(mServer.add("second.bin", tSecond));

        assertEquals(DFileState.DOWNLOADING, tHost.downloading("first.bin").state());
        assertEquals(DFileState.QUEUING, tHost.downloading("second.bin").state());
        ListView tList = tHost.list(R.id.fg_downloading_lv);
        // Row 0 is running, so its cancel button is hidden; the queued row shows "Queuing" and a
        // visible cancel button.
        assertEquals(View.GONE, tList.getAdapter().getView(0, null, tList).findViewById(R.id.downloading_ib_cancel).getVisibility());
        View tQueued = tList.getAdapter().getView(1, null, tList);
        assertEquals("Queuing", ((TextView) tQueued.findViewById(R.id.downloading_tv_state)).getText().toString());
        assertEquals(View.VISIBLE, tQueued.findViewById(R.id.downloading_ib_cancel).getVisibility());
        // Adding a name that is already in the list warns according to its state and adds no row,
        // so there are still two.
        tHost.add(mServer.add("first.bin", tFirst));
        assertEquals("The file is already downloading", DHost.warning());
        tHost.add(mServer.add("second.bin", tSecond));
        assertEquals("The file is queuing", DHost.warning());
        assertEquals(2, tHost.downloading().size());
        // The queued download starts once the first one finishes, and both end up downloaded.
        assertTrue(tHost.drain(() -> tHost.downloaded().size() == 2, 60000));
        assertArrayEquals(tSecond, downloadedBytes("second.bin"));
    }

    @Test
    public void theDownloadingTabShowsItsRowsInAViewMadeAgain() {

        mServer.mDelay = 100;
        DHost tHost = new DHost();
        tHost.add(mServer.add("slow.bin", DServer.bytes(300000)));
        FragmentManager tManager = tHost.mActivity.getSupportFragmentManager();
        // The fragment is found under the "android:switcher:<pager id>:<position>" tag that
        // FragmentPagerAdapter gives its pages; detaching and attaching it rebuilds its view.
        Fragment tFragment = tManager.findFragmentByTag("android:switcher:" + R.id.main_vp + ":" + DViewPagerAdapter.DOWNLOADING_TAB_INDEX);
        tManager.beginTransaction().detach(tFragment).commit();
        tManager.executePendingTransactions();
        tManager.beginTransaction().attach(tFragment).commit();
        tManager.executePendingTransactions();
        assertEquals("slow.bin", tHost.downloading().get(0).name());
    }

    @Test
    public void aBadURLANameAlreadyDownloadedAndAnEmptyFileShowTheirWarnings() throws Exception {

        // A file already in the download folder makes that name count as downloaded.
        Files.write(new File(DApp.mStrDownloadFolder, "done.txt").toPath(), new byte[] { 1 });
        final DHost tHost = new DHost();

        // Text with no protocol fails URL parsing and gives the warning at once.
        tHost.add("not a url");
        assertEquals("The file can not be downloaded", DHost.warning());

        // A name that is already downloaded is refused before any row is added.
        tHost.add(mServer.add("done.txt", DServer.bytes(10)));
        assertEquals("The file is already downloaded", DHost.warning());
        assertTrue(tHost.downloading().isEmpty());

        // A zero-byte file leaves the downloading list with a warning and is not listed as
        // downloaded.
        tHost.add(mServer.add("empty.txt", new byte[0]));
        assertTrue(tHost.drain(() -> tHost.downloading().isEmpty(), 10000));
        assertEquals("The file can not be downloaded", DHost.warning());
        assertFalse(tHost.isDownloaded("empty.txt"));

        // The URL comes from a server that is then stopped, so parsing succeeds and the failure
        // only shows when the download tries to connect.
        DServer tStopped = new DServer();
        String tStrUrl = tStopped.add("unreachable.bin", DServer.bytes(10));
        tStopped.stop();
        tHost.add(tStrUrl);
        assertTrue(tHost.drain(() -> tHost.downloading().isEmpty(), 10000));
        assertEquals("The file can not be downloaded", DHost.warning());
    }

    @Test
    public void theDownloadedTabOpensAndDeletesFiles() throws Exception {

        for (String tStrName : new String[] { "a.txt", "b.pdf", "c.mp3" }) {
            Files.write(new File(DApp.mStrDownloadFolder, tStrName).toPath(), new byte[] { 1, 2, 3 });
        }
        DHost tHost = new DHost();
        // Selecting the tab and idling makes the Downloaded list's rows exist before they are
        // read.
        tHost.mActivity.getActionBar().setSelectedNavigationItem(DViewPagerAdapter.DOWNLOADED_TAB_INDEX);
        tHost.idle();
        assertEquals(3, tHost.downloaded().size());

        DFile tPdf = null;
        for (DFile tFile : tHost.downloaded()) {
            tPdf = tFile.name().equals("b.pdf") ? tFile : tPdf;
        }
        tHost.click(R.id.downloaded_lv, tPdf);
        Intent tOpen = shadowOf(tHost.mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tOpen.getAction());
        assertEquals("application/*", tOpen.getType());
        assertEquals(new File(DApp.mStrDownloadFolder, "b.pdf").getAbsolutePath(), tOpen.getData().getPath());
        // After this, startActivity fails when no activity matches the intent, and the tab turns
        // that into a warning.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tHost.click(R.id.downloaded_lv, tPdf);
        assertEquals("No app can open this file", DHost.warning());

        ListView tList = tHost.list(R.id.downloaded_lv);
        int tPos = tHost.downloaded().indexOf(tPdf);
        // Checks b.pdf's box through its row view.
        tList.getAdapter().getView(tPos, null, tList).findViewById(R.id.downloaded_cb).performClick();
        // With a box checked, Delete removes only that file and asks nothing.
        shadowOf(tHost.mActivity).clickMenuItem(R.id.menu_delete);
        tHost.idle();
        assertFalse(new File(tPdf.path()).exists());
        assertEquals(2, tHost.downloaded().size());

        // With nothing checked, Delete first asks for confirmation and removes nothing yet.
        shadowOf(tHost.mActivity).clickMenuItem(R.id.menu_delete);
        tHost.idle();
        assertEquals(2, tHost.downloaded().size());
        AlertDialog tAsk = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete all downloaded files?", shadowOf(tAsk).getMessage().toString());
        // Confirming removes every listed file and empties the download folder.
        tAsk.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        tHost.idle();
        assertTrue(tHost.downloaded().isEmpty());
        assertEquals(0, new File(DApp.mStrDownloadFolder).listFiles().length);
    }
}
