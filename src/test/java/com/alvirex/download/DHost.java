/*
 * Test helper that stands in for the device and the user of DMainActivity. The constructor starts
 * the activity through Robolectric and runs the main looper. clear wipes the database rows and
 * folders that earlier tests left. add, click and the menu calls act through the real menu, dialog
 * and list adapters. drain alternates main-looper runs with short real sleeps so the download
 * threads can progress. The list readers return adapter items, and screenshot saves the window as
 * a PNG.
 */
package com.alvirex.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvirex.download.activities.mainactivity.DMainActivity;
import com.alvirex.download.models.DFile;
import com.alvirex.download.models.DFileDownload;
import com.alvirex.download.models.db.DDownloadDB;
import com.alvirex.download.tools.DApp;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper: plays the device and the user for DMainActivity, through its menu, dialog and lists.
 */
public class DHost {

    public final ActivityController<DMainActivity> mActivityController;
    public final DMainActivity mActivity;

    public DHost() {

        // setup() runs create, start and resume; idle then runs the work those steps posted.
        mActivityController = Robolectric.buildActivity(DMainActivity.class).setup();
        mActivity = mActivityController.get();
        idle();
    }

    /* forget the rows and files an earlier test left in the JVM-wide database and folders */
    public static void clear() {

        // getInstance gives the same database to every test in the JVM, so leftover paused rows
        // would show up in the next activity.
        DDownloadDB tDB = DDownloadDB.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        for (DFileDownload tFile : tDB.pausedFiles()) {
            // Chunk rows are removed before their file row.
            tDB.deleteChunkFor(tFile.idInDB());
            tDB.deleteFile(tFile);
        }
        deleteIn(new File(DApp.mStrDownloadFolder));
        deleteIn(new File(DApp.mFStrChunkFolder));
    }

    /**
     * Works depth first, so each folder is already empty when File.delete, which fails on
     * non-empty folders, reaches it; pFolder itself is kept.
     */
    private static void deleteIn(File pFolder) {

        File[] tFiles = pFolder.listFiles();
        // listFiles returns null for a plain file, which ends the recursion there.
        for (int i = 0; tFiles != null && i < tFiles.length; i++) {
            deleteIn(tFiles[i]);
            tFiles[i].delete();
        }
    }

    /* enter a URL in the Add dialog and press OK */
    public void add(String pStrUrl) {

        shadowOf(mActivity).clickMenuItem(R.id.menu_add);
        // The newest AlertDialog is the one showAddDialog just opened.
        AlertDialog tDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) tDialog.findViewById(R.id.dialog_add_url_et)).setText(pStrUrl);
        tDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the controller's reaction to OK is visible when add returns.
        idle();
    }

    /* the text of the last warning toast */
    public static String warning() {

        // Reads the message from the toast's custom view, not from toast text.
        View tView = ShadowToast.getLatestToast().getView();
        return ((TextView) tView.findViewById(R.id.warning_tv_message)).getText().toString();
    }

    public void idle() {

        // Runs the tasks queued on the main looper that are due now, including those posted by the
        // download threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /* let the download threads and the main looper work until pDone or pMillis */
    public boolean drain(BooleanSupplier pDone, long pMillis) {

        // Uses the wall clock because the download threads run in real time, not on the looper's
        // clock.
        long tEnd = System.currentTimeMillis() + pMillis;
        while (true) {
            // Runs the looper before each check so results posted by the threads reach the lists
            // first; pDone is checked at least once, even when pMillis is 0.
            idle();
            if (pDone.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > tEnd) {
                return false;
            }
            try {
                // A short real sleep leaves time for the threads between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
    }

    public ListView list(int pListId) {

        return (ListView) mActivity.findViewById(pListId);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> rows(int pListId) {

        ListView tList = list(pListId);
        List<T> tRows = new ArrayList<T>();
        // A list that does not exist yet, such as one in a tab not yet created, gives an empty
        // list.
        for (int i = 0; tList != null && i < tList.getAdapter().getCount(); i++) {
            tRows.add((T) tList.getAdapter().getItem(i));
        }
        return tRows;
    }

    public List<DFileDownload> downloading() {

        return rows(R.id.fg_downloading_lv);
    }

    public List<DFile> downloaded() {

        return rows(R.id.downloaded_lv);
    }

    /**
     * Returns the first row with that name, or null when none matches.
     */
    public DFileDownload downloading(String pStrName) {

        for (DFileDownload tFile : downloading()) {
            if (tFile.name().equals(pStrName)) {
                return tFile;
            }
        }
        return null;
    }

    public boolean isDownloaded(String pStrName) {

        for (DFile tFile : downloaded()) {
            if (tFile.name().equals(pStrName)) {
                return true;
            }
        }
        return false;
    }

    /* click a row of a list as a user would */
    public void click(int pListId, Object pRow) {

        ListView tList = list(pListId);
        // The position comes from equals on the adapter items.
        int tPos = rows(pListId).indexOf(pRow);
        // getView builds the row view, and the position is passed as both position and id.
        tList.performItemClick(tList.getAdapter().getView(tPos, null, tList), tPos, tPos);
        idle();
    }

    /* select a tab and save what the window shows as a PNG */
    public void screenshot(int pTab, File pFile) throws IOException {

        // Selecting the tab and then idling for one second lets the pager switch before drawing.
        mActivity.getActionBar().setSelectedNavigationItem(pTab);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        View tDecor = mActivity.getWindow().getDecorView();
        // createBitmap throws when the decor view has a width or height of zero.
        Bitmap tBitmap = Bitmap.createBitmap(tDecor.getWidth(), tDecor.getHeight(), Bitmap.Config.ARGB_8888);
        tDecor.draw(new Canvas(tBitmap));
        try (FileOutputStream tOut = new FileOutputStream(pFile)) {
            // PNG is lossless, so the quality value 100 has no effect.
            tBitmap.compress(Bitmap.CompressFormat.PNG, 100, tOut);
        }
    }
}
