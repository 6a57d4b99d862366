package com.alvirex.download.control;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alvirex.download.R;
import com.alvirex.download.control.thread.DGetPausedFiles;
import com.alvirex.download.control.thread.DSaveFileToDBThread;
import com.alvirex.download.control.toast.DToast;
import com.alvirex.download.control.toast.DToastWarning;
import com.alvirex.download.fragments.downloaded.DDownloadedDataSource;
import com.alvirex.download.fragments.downloading.DDownloadingDataSource;
import com.alvirex.download.models.DFile;
import com.alvirex.download.models.DFileDownload;
import com.alvirex.download.models.db.DDownloadDB;
import com.alvirex.download.tools.DApp;
import com.alvirex.download.tools.DFileState;
import com.alvirex.download.tools.DFileStop;
import com.alvirex.download.tools.DUtilities;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Owns the map from each visible download to its service; every file in the downloading list that
 * can be paused, resumed or cancelled must have an entry here, because lookups go through this map
 * and not through the data source.
 */
public class DDownloadController implements DDownloadService.DDownloadControllerInterface {
    private DDownloadingDataSource mDataSource;
    private DDownloadedDataSource mDownloadedDataSource;
    private Activity mContext;
    private SharedPreferences mSharedPref;
    private DNotification mNotification;
    /**
     * Keys are DFileDownload objects, so lookups depend on their equals and hashCode; fileByUrl is
     * used when only a URL-equal file is at hand.
     */
    private Map<DFileDownload, DDownloadService> mServices = new HashMap<DFileDownload, DDownloadService>();
    private DDownloadDB mDB;
    private DToast mWToast;


    public DDownloadController(DDownloadingDataSource pDataSource, DDownloadedDataSource pDDataSource, Activity pContext) {
        mDataSource = pDataSource;
        mDownloadedDataSource = pDDataSource;
        mContext = pContext;
        mNotification = new DNotification(mContext);
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        mDB = DDownloadDB.getInstance(mContext);
        mWToast = new DToastWarning(mContext);
    }

    /**
     * get the url of the client and trying to download
     * @param pURLToDownload URL that will be downloaded
     */
    public void beginDownload(URL pURLToDownload) {
        DFileDownload tFile = createFileDownload(pURLToDownload);

        // A file whose name is already downloading, paused, queuing or downloaded is rejected, and
        // the check itself shows the matching warning toast.
        if (canBeDownload(tFile)) {
            // The random-access target is set up before the service exists, so chunk threads can
            // write into it.
            tFile.initializeRAF();
            tFile.state(DFileState.READY);
            mDataSource.addFile(tFile);
            DDownloadService tService = new DDownloadService(tFile, this, mContext);
            mServices.put(tFile, tService);
            // Runs after the file is added to the data source, but the new file is still READY
            // here, so it does not count against the concurrent limit.
            if (canStartDownload(tFile)) {
                tService.downloadFromZero();
            } else {
                // Queued files keep their service in the map so downloadNextQueuingFile can start
                // them later without building a new one.
                tFile.state(DFileState.QUEUING);
                notifyDownloadingDataSetChanged();
            }
        }
    }

    /**
     * delete from the data source and the map a file that can not be downloaded
     * @param pFile file that will be deleted
     */
    public void removeBadDownloadFile(DFileDownload pFile) {
        mDataSource.removeFile(pFile);
        mDataSource.notifyDataSetChanged();
        mServices.remove(pFile);
        // Removing a failed file frees a slot, so the next queued file is started before the
        // warning is shown.
        downloadNextQueuingFile();
        mWToast.printMessage(R.string.warning_can_not_download);
    }

    /**
     * call the notifyDataSetChanged for the UI
     */
    @Override
    public void notifyDownloadingDataSetChanged() {
        mDataSource.notifyDataSetChanged();
    }

    /**
     * after finish to download it should be deleted from the downloading folder
     * @param pFile file to delete
     */
    @Override
    public void removeDownloadedFile(DFileDownload pFile) {
        mDataSource.removeFile(pFile);
        mDataSource.notifyDataSetChanged();
        mServices.remove(pFile);
    }

    /**
     * add a notification tray when the file is download with the pendingIntent to be able to open it
     * @param pFile file downloaded
     */
    @Override
    public void addNotification(DFileDownload pFile) {
        mNotification.file(pFile);
        mNotification.addNotification();
    }

    /**
     * make the downloaded adapter to be able to get the new file from the database and add the file
     * to the downloaded RecyclerView
     */
    @Override
    public void addDownloadedFile() {
        mDownloadedDataSource.reload();
    }

    /**
     * notify the downloaded adapter that a new file was download
     */
    @Override
    public void notifyDownloadedDataSetChanged() {
        mDownloadedDataSource.notifyDataSetChanged();
    }

    /**
     * the user want to cancel the downloading
     * @param pFile file to cancel
     */
    public void cancelDownloading(DFileDownload pFile) {
        mDataSource.removeFile(pFile);
        mDataSource.notifyDataSetChanged();
        mDownloadedDataSource.reload();

        // The file from the UI may be a different instance from the map key, so the key is looked
        // up by URL.
        DFileDownload tFile = fileByUrl(pFile.url());
        if (tFile != null) {
            final DDownloadService tDownloadService = mServices.remove(tFile);
            // The cancelled file leaves the list, so a queued file starts when a place is free.
            if (canStartDownload(tFile)) {
                downloadNextQueuingFile();
            }
            // Cancelling pauses the chunk threads and deletes chunk and target files, so it runs
            // off the calling thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    tDownloadService.cancelDownloading();
                }
            }).start();
        }
    }

    /**
     * the user want to pause or resume the download
     * @param pFile file to pause or resume
     */
    public void pauseOrResume(DFileDownload pFile) {
        DFileDownload tFile = fileByUrl(pFile.url());

        if (tFile != null) {
            final DDownloadService tDownloadService = mServices.get(tFile);

            // Only DOWNLOADING pauses and only PAUSED resumes; READY or QUEUING files are left as
            // they are, but the list is still refreshed.
            if (tFile.state().equals(DFileState.DOWNLOADING)) {
                tDownloadService.pause();
            } else if (tFile.state().equals(DFileState.PAUSED) && canStartDownload(tFile)){
                if (DUtilities.isNetworkConnected(mContext)) {
                    resume(tFile);
                } else {
                    mWToast.printMessage(R.string.warning_network_disconnect);
                }
            }

            mDataSource.notifyDataSetChanged();
        }

    }

    /**
     * when the app starts search in the database if there is files to download or a file already
     * downloading or pausing
     */
    @Override
    public void getPausedFiles() {
        DGetPausedFiles tThread = new DGetPausedFiles(mDB, mDataSource, this);
        tThread.execute(null, null);
    }

    /**
     * when the app starts search in the database files to download or an unfinished file and after
     * getting all information about the files is available in updating the paused files
     * @param pFile paused file read from the database
     */
    public void updateGetPausedFile(DFileDownload pFile) {
        // Rebuilds a service for each unfinished file read from the database so it can later be
        // resumed or cancelled through the map.
        DDownloadService tService = new DDownloadService(pFile, this, mContext);
        mServices.put(pFile, tService);
    }

    /**
     * when the file is completed downloaded download process recives this call and start the process
     * to finish this process
     * @param pFile file that finished downloading
     */
    public void finishDownloadFile(DFileDownload pFile) {
        // The file leaves the downloading list and the map before the next queued file is picked,
        // so the finished file never counts as a running download.
        removeDownloadedFile(pFile);
        removeDownloadedFromDB(pFile);
        downloadNextQueuingFile();
        notifyDownloadingDataSetChanged();
        addNotification(pFile);
        addDownloadedFile();
        notifyDownloadedDataSetChanged();
    }

    /**
     * when the network is connected or disconnect this function is called
     * @param pConnected indicate is the network is connect or not
     */
    public void networkChanged(boolean pConnected) {
        // Losing the network pauses every running download; regaining it resumes only those paused
        // by the disconnect, not those paused by the user.
        if (!pConnected) {
            pauseAllFiles();
        } else  {
            resumeDisconnectedFile();
        }
    }

    /**
     * remove the downloaded file from the database of unfinished downloads
     * @param pFile file that was downloaded
     */
    private void removeDownloadedFromDB(DFileDownload pFile) {
        // The same DELETEFIILE flag that cancelDownloading passes, here with no handler, so nothing
        // is reported back.
        Thread tThread = new Thread(new DSaveFileToDBThread(DSaveFileToDBThread.DELETEFIILE, pFile, mDB, null));
        tThread.start();
    }

    private void resume(DFileDownload pFile) {
        // A new service replaces the old one so its thread list starts empty; the old service's
        // threads are not reused.
        DDownloadService tDownloadService = new DDownloadService(pFile, this, mContext);
        // Set before resumeDownload so canStartDownload and the UI count the file as running at
        // once.
        pFile.state(DFileState.DOWNLOADING);
        mServices.put(pFile, tDownloadService);
        tDownloadService.resumeDownload();
    }

    private DFileDownload fileByUrl(String pStrUrl) {
        Set<Map.Entry<DFileDownload, DDownloadService>> tEntries = mServices.entrySet();
        for (Map.Entry<DFileDownload, DDownloadService> tEntry : tEntries) {
            if (pStrUrl.equals(tEntry.getKey().url())) {
                return tEntry.getKey();
            }
        }

        return null;
    }


    /**
     * verify if a file exist on the downloading recycler and if exist the file is download
     * or if exist the file is in the downloaded folder so it is not posibble to download a
     * file that already exist
     */
    private boolean canBeDownload(DFileDownload pFile) {
        // The two checks run in order, so a file that is both listed and downloaded shows only the
        // first warning.
        return !(isInDownloadingOrQueing(pFile) || isInDownloadedFolder(pFile));
    }

    /**
     * it can happened that the user want to download a file that is in the downloading folder or
     * queuing so it is not possible to download the same file before finish
     * @param pFile the file that want to download
     * @return represent if the file exist or not on the downlaoding folder
     */
    private boolean isInDownloadingOrQueing(DFileDownload pFile) {
        for (DFileDownload tFile : mDataSource.files()) {
            if (tFile.name().equals(pFile.name())) {
                switch (tFile.state()) {
                    case DOWNLOADING:
                        mWToast.printMessage(R.string.warning_downloading_file);
                        break;
                    case PAUSED:
                        mWToast.printMessage(R.string.warning_pausing_file);
                        break;
                    case QUEUING:
                        mWToast.printMessage(R.string.warning_queuing_file);
                        break;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * it can happen the user want to download a file that exist on the downloaded file so the file
     * should be deleted before.
     *
     * comparing the file name to be able to check if the file already exist on the downloaded folder
     * @param pFile the file that want to download
     * @return represent if the file exist or not on the downloaded folder
     */
    private boolean isInDownloadedFolder(DFileDownload pFile) {
        for (DFile tFile : mDownloadedDataSource.files()) {
            if (tFile.name().equals(pFile.name())) {
                mWToast.printMessage(R.string.warning_downloaded_file);
                return  true;
            }
        }
        return false;
    }

    private String getString(int pIID) {
        return mContext.getString(pIID);
    }

    /**
     * the file can start when fewer files are downloading than the concurrent download limit
     * @param pFile file to download
     * @return the result to start the download or not
     */
    private boolean canStartDownload(DFileDownload pFile) {
        int tConcurrentDownload = concurentDownload();
        int tNumberDownloading = 0;

        for (DFileDownload tFile : mDataSource.files()) {
            if (tFile.state().equals(DFileState.DOWNLOADING)) {
                tNumberDownloading++;
            }
        }

        // Example: with the default limit of 3 and three files DOWNLOADING, a fourth is queued or
        // stays paused.
        return tNumberDownloading < tConcurrentDownload;
    }

    /**
     * get the number of concurrent download from the preferences of the client
     * @return the number of concurrent downloads
     */
    private int concurentDownload() {
        // The preference is stored as a string, so a non-numeric value makes Integer.valueOf throw
        // NumberFormatException.
        String tStrNumber = mSharedPref.getString(getString(R.string.setting_concurent_download_key), Integer.toString(DApp.mFSIConcurentDownload));
        return Integer.valueOf(tStrNumber);
    }

    /**
     * in the download recyclerView there is downloading files, queuing and paused
     * but the files are start to download from the list in order, from top to bottom
     */
    private void downloadNextQueuingFile() {
        if (DUtilities.isNetworkConnected(mContext)) {
            // Takes the first QUEUING file in list order, so files start from top to bottom, and
            // only while the network is connected.
            for (DFileDownload tFile : mDataSource.files()) {
                if (tFile.state().equals(DFileState.QUEUING)) {
                    DDownloadService tService = mServices.get(tFile);
                    tService.downloadFromZero();
                    return;
                }
            }
        }
    }

    /**
     *
     * create an DFile from the url that will be download
     * @param pURLToDownload url of the file
     * @return the file to be download
     */
    private DFileDownload createFileDownload(URL pURLToDownload) {
        String tStrLinkToDownload = pURLToDownload.toString();
        // The name is everything after the last separator; a URL ending with "/" gives an empty
        // name.
        String tStrName = tStrLinkToDownload.substring(tStrLinkToDownload.lastIndexOf(File.separator) + 1);

        // Falls back to the app download folder when no folder is chosen in the settings.
        String tStrAbsolutePath = mSharedPref.getString(mContext.getString(R.string.setting_current_folder_key), DApp.mStrDownloadFolder);
        tStrAbsolutePath += File.separator + tStrName;

        return new DFileDownload.Builder().downloadUrl(tStrLinkToDownload).path(tStrAbsolutePath).build();
    }

    /**
     * the connection the download are pause by a disconnection
     */
    private void pauseAllFiles() {
        Set<Map.Entry<DFileDownload, DDownloadService>> tEntries = mServices.entrySet();
        for (Map.Entry<DFileDownload, DDownloadService> tEntry : tEntries) {
            DFileDownload tFile = tEntry.getKey();
            DDownloadService tService = tEntry.getValue();

            // Marked DISCONNECT before pausing so resumeDisconnectedFile can tell these apart from
            // files paused by the user.
            if (tFile.state() == DFileState.DOWNLOADING) {
                tFile.handleFileStop(DFileStop.DISCONNECT);
                tService.pause();
            }
        }

        notifyDownloadingDataSetChanged();
    }

    /**
     * the connection the download are resume by a reconnection
     */
    private void resumeDisconnectedFile() {
        Set<Map.Entry<DFileDownload, DDownloadService>> tEntries = mServices.entrySet();
        for (Map.Entry<DFileDownload, DDownloadService> tEntry : tEntries) {
            DFileDownload tFile = tEntry.getKey();
            // Clears the stop reason first, so a file is resumed once per reconnection and later
            // pauses start from NOTSTOP.
            if (tFile.state() == DFileState.PAUSED && tFile.handleFileStop() == DFileStop.DISCONNECT) {
                tFile.handleFileStop(DFileStop.NOTSTOP);
                resume(tFile);
            }
        }

        notifyDownloadingDataSetChanged();
    }
}
