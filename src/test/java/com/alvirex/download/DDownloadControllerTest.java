/*
 * Robolectric tests for pausing, resuming, cancelling, network loss and the paused-file database,
 * all driven through DHost on DMainActivity against a local DServer. Each test starts from
 * DHost.clear and a fresh server with mDelay set. The helpers wait for real progress before
 * acting, toggle a row by clicking it, press a row's cancel button, and fake connectivity changes
 * by swapping the active network in the shadow ConnectivityManager and broadcasting
 * CONNECTIVITY_ACTION. Files are checked byte for byte against the served data.
 */
package com.alvirex.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.alvirex.download.models.DChunk;
import com.alvirex.download.models.DFileDownload;
import com.alvirex.download.models.db.DDBTest;
import com.alvirex.download.models.db.DDownloadDB;
import com.alvirex.download.tools.DApp;
import com.alvirex.download.tools.DFileState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Pause, resume, cancel, network loss and the database, through DMainActivity and its controller.
 */
@RunWith(RobolectricTestRunner.class)
public class DDownloadControllerTest {

    /**
     * The tests show 300000 bytes give one chunk and 1500000 give four.
     */
    private static final byte[] sSingle = DServer.bytes(300000);
    private static final byte[] sMulti = DServer.bytes(1500000);

    private DServer mServer;
    private DHost mHost;
    private ConnectivityManager mCM;
    private NetworkInfo mNetwork;

    @Before
    public void setUp() throws Exception {

        DHost.clear();
        mServer = new DServer();
        mServer.mDelay = 100;
        mHost = new DHost();
        mCM = (ConnectivityManager) mHost.mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the connected network so networkChanged(true) can restore it after setting it to
        // null.
        mNetwork = mCM.getActiveNetworkInfo();
    }

    @After
    public void tearDown() {

        mServer.stop();
    }

    /**
     * Waits until some bytes have arrived, so a later pause or network loss hits a download that
     * is really running.
     */
    private void startAndWaitForProgress(String pStrName, byte[] pData) {

        mHost.add(mServer.add(pStrName, pData));
        assertTrue(mHost.drain(() -> mHost.downloading(pStrName).downloaded() > 0, 10000));
    }

    /**
     * Waits for each name in turn, then drains for another 500 ms with a condition that is never
     * true.
     */
    private void waitPaused(String... pStrNames) {

        for (String tStrName : pStrNames) {
            assertTrue(mHost.drain(() -> mHost.downloading(tStrName).state() == DFileState.PAUSED, 10000));
        }
        // lets the save thread store the progress and report back
        mHost.drain(() -> false, 500);
    }

    /**
     * Clicking a downloading row toggles it between paused and downloading.
     */
    private void clickRow(String pStrName) {

        mHost.click(R.id.fg_downloading_lv, mHost.downloading(pStrName));
    }

    /**
     * Builds the row through the adapter's getView and clicks its cancel button, so the test does
     * not depend on the list having laid out its children.
     */
    private void cancelRow(String pStrName) {

        ListView tList = mHost.list(R.id.fg_downloading_lv);
        int tPos = mHost.downloading().indexOf(mHost.downloading(pStrName));
        tList.getAdapter().getView(tPos, null, tList).findViewById(R.id.downloading_ib_cancel).performClick();
    }

    private void networkChanged(boolean pConnected) {

        // A null active network reads as disconnected; restoring mNetwork reads as connected.
        shadowOf(mCM).setActiveNetworkInfo(pConnected ? mNetwork : null);
        mHost.mActivity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the main looper so the receiver has handled the broadcast before the helper
        // returns.
        mHost.idle();
    }

    /**
     * Waits up to 60 seconds for the Downloaded tab to list the file, then compares its bytes with
     * what the server sent.
     */
    private void assertDownloaded(String pStrName, byte[] pData) throws Exception {

        assertTrue(mHost.drain(() -> mHost.isDownloaded(pStrName), 60000));
        assertArrayEquals(pData, Files.readAllBytes(new File(DApp.mStrDownloadFolder, pStrName).toPath()));
    }

    @Test
    public void pauseThenResumeGivesByteIdenticalFiles() throws Exception {

        startAndWaitForProgress("single.bin", sSingle);
        startAndWaitForProgress("multi.bin", sMulti);
        assertEquals(1, mHost.downloading("single.bin").chunks().size());
        assertEquals(4, mHost.downloading("multi.bin").chunks().size());
        clickRow("single.bin");
        clickRow("multi.bin");
        waitPaused("single.bin", "multi.bin");
        // While paused, the multi-chunk file has not reached the Downloaded tab.
        assertFalse(mHost.isDownloaded("multi.bin"));
        // Adding a paused file again is refused with a warning instead of starting a second copy.
        mHost.add(mServer.add("single.bin", sSingle));
        assertEquals("The file is paused", DHost.warning());

        // A second click on each row resumes it, and both still end byte-identical.
        clickRow("single.bin");
        clickRow("multi.bin");
        assertDownloaded("single.bin", sSingle);
        assertDownloaded("multi.bin", sMulti);
    }

    @Test
    public void cancellingAPausedDownloadRemovesItForGood() throws Exception {

        Files.write(new File(DApp.mStrDownloadFolder, "old.txt").toPath(), new byte[] { 1 });
        // Pausing and resuming the activity runs onResume, which reloads the Downloaded list so
        // old.txt shows up.
        mHost.mActivityController.pause().resume();
        ListView tDownloaded = mHost.list(R.id.downloaded_lv);
        assertEquals(1, tDownloaded.getCount());
        startAndWaitForProgress("multi.bin", sMulti);
        // A network loss pauses the running download, just as a click would.
        networkChanged(false);
        waitPaused("multi.bin");
        DFileDownload tFile = mHost.downloading("multi.bin");
        List<File> tChunkFiles = new ArrayList<File>();
        for (DChunk tChunk : tFile.chunks()) {
            tChunkFiles.add(new File(tChunk.path()));
        }
        // The first chunk is on disk while paused, so the later cleanup check has something to
        // find.
        assertTrue(tChunkFiles.get(0).exists());
        // another app empties the download folder, partial file included
        for (File tOther : new File(DApp.mStrDownloadFolder).listFiles()) {
            tOther.delete();
        }

        // Cancelling still has to work after the partial file was removed behind the app's back.
        cancelRow("multi.bin");
        assertTrue(mHost.downloading().isEmpty());
        // The Downloaded list also drops old.txt, which shows the cancel refreshes that list too.
        assertEquals(0, tDownloaded.getCount());
        // The temp file is added to the files that must disappear.
        tChunkFiles.add(new File(tFile.tempPath()));
        // Polled because the files may be removed off the main thread.
        assertTrue(mHost.drain(() -> tChunkFiles.stream().noneMatch(File::exists), 10000));
        DDownloadDB tDB = DDownloadDB.getInstance(RuntimeEnvironment.getApplication());
        // Cancelling removes the file row and its chunk rows from the database.
        assertTrue(tDB.pausedFiles().isEmpty());
        assertTrue(tDB.chunksFor(Long.toString(tFile.idInDB())).isEmpty());

        // A reconnection must not bring back a cancelled download.
        networkChanged(true);
        mHost.drain(() -> false, 2000);
        assertTrue(mHost.downloading().isEmpty());
        assertFalse(mHost.isDownloaded("multi.bin"));
        assertFalse(new File(DApp.mStrDownloadFolder, "multi.bin").exists());
    }

    @Test
    public void cancellingThePausedDownloadStartsTheQueuedOne() throws Exception {

        // commit writes the limit at once; it is set after setUp started the activity, yet the
        // second download still queues.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("setting_concurent_download", "1").commit();
        startAndWaitForProgress("multi.bin", sMulti);
        mHost.add(mServer.add("single.bin", sSingle));
        assertEquals(DFileState.QUEUING, mHost.downloading("single.bin").state());
        clickRow("multi.bin");
        waitPaused("multi.bin");
        // Pausing does not free the only slot, so the queued download keeps waiting.
        assertEquals(DFileState.QUEUING, mHost.downloading("single.bin").state());

        cancelRow("multi.bin");
        // Cancelling the paused download frees the slot and starts the queued one.
        assertEquals(DFileState.DOWNLOADING, mHost.downloading("single.bin").state());
        assertDownloaded("single.bin", sSingle);
    }

    @Test
    public void aPausedDownloadComesBackWithItsProgressInANewActivity() throws Exception {

        startAndWaitForProgress("multi.bin", sMulti);
        clickRow("multi.bin");
        waitPaused("multi.bin");
        // Remembers the saved progress to compare with what the new activity shows.
        long tDownloaded = mHost.downloading("multi.bin").downloaded();
        // Destroying the activity also unregisters its network receiver.
        mHost.mActivityController.pause().stop().destroy();

        // The new activity has to get the paused download back from the database.
        mHost = new DHost();
        assertTrue(mHost.drain(() -> mHost.downloading("multi.bin") != null, 10000));
        assertEquals(DFileState.PAUSED, mHost.downloading("multi.bin").state());
        // The restored row shows the same byte count as before.
        assertEquals(tDownloaded, mHost.downloading("multi.bin").downloaded());
        clickRow("multi.bin");
        assertDownloaded("multi.bin", sMulti);
    }

    @Test
    public void aNetworkLossPausesTheRunningDownloadsAndTheReconnectionResumesOnlyThose() throws Exception {

        // This one is paused by the user, before the network drops.
        startAndWaitForProgress("user.bin", sSingle);
        clickRow("user.bin");
        waitPaused("user.bin");
        startAndWaitForProgress("single.bin", sSingle);
        startAndWaitForProgress("multi.bin", sMulti);

        networkChanged(false);
        waitPaused("single.bin", "multi.bin");
        clickRow("user.bin");
        // Resuming while disconnected is refused with a warning, and the file stays paused.
        assertEquals("The network is disconnected", DHost.warning());
        assertEquals(DFileState.PAUSED, mHost.downloading("user.bin").state());
        // The reconnection resumes only the downloads that the network loss paused.
        networkChanged(true);
        assertEquals(DFileState.DOWNLOADING, mHost.downloading("single.bin").state());
        assertEquals(DFileState.DOWNLOADING, mHost.downloading("multi.bin").state());
        assertDownloaded("single.bin", sSingle);
        assertDownloaded("multi.bin", sMulti);
        // The download paused by the user stays paused after the others finish.
        assertEquals(DFileState.PAUSED, mHost.downloading("user.bin").state());
        assertFalse(mHost.isDownloaded("user.bin"));
    }

    @Test
    public void theDatabaseCheckLeavesOneFileRowAndOneChunkRow() {

        Context tContext = RuntimeEnvironment.getApplication();
        new DDBTest(tContext).createFileInDB();
        DDownloadDB tDB = DDownloadDB.getInstance(tContext);
        // The test expects exactly one file row and one chunk row for it.
        assertEquals(1, tDB.pausedFiles().size());
        assertEquals(1, tDB.chunksFor(Long.toString(tDB.pausedFiles().get(0).idInDB())).size());
    }
}
