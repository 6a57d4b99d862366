package com.alvirex.download.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alvirex.download.control.thread.DDownloadThread;
import com.alvirex.download.control.thread.DGetFileSizeThread;
import com.alvirex.download.control.thread.DSaveFileThread;
import com.alvirex.download.control.thread.DSaveFileToDBThread;
import com.alvirex.download.models.DChunk;
import com.alvirex.download.models.DFileDownload;
import com.alvirex.download.models.db.DDownloadDB;
import com.alvirex.download.tools.DApp;
import com.alvirex.download.tools.DFileState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A Handler, so worker threads report progress by messages and the callbacks below run on the
 * handler's looper thread.
 */
public class DDownloadService extends Handler {
    public interface DDownloadControllerInterface {
        void addNotification(DFileDownload pFile);
        void addDownloadedFile();
        void removeDownloadedFile(DFileDownload pFile);
        void notifyDownloadingDataSetChanged();
        void notifyDownloadedDataSetChanged();
        void getPausedFiles();
    }

    //messages
    public static final int GET_FILE_SIZE_FLAG = 0;
    public static final int CHUNK_UPDATE_DATA_DOWNLOADED_FLAG = 1;
    public static final int CHUNK_DOWNLOADED_FLAG = 2;
    public static final int FILE_DOWNLOADED_FLAG = 3;
    public static final int FILE_SAVE_FLAG = 4;
    public static final String sFStrObject = "object_file";

    private DFileDownload mFileToDownload;
    private DDownloadController mController;
    private List<Runnable> mThreads = new ArrayList<>();
    private DDownloadDB mDB;


    public DDownloadService(DFileDownload pFileToDownload, DDownloadController pController, Context pContext) {
        mFileToDownload = pFileToDownload;
        mController = pController;
        mDB = DDownloadDB.getInstance(pContext);
    }

    public void downloadFromZero() {
        beginGetFileToDownloadSize();
    }

    /**
     * Starts a thread only for chunks not yet DOWNLOADED, so a resumed file downloads just the
     * missing parts.
     */
    public void resumeDownload() {
        for (DChunk tChunk : mFileToDownload.chunks()) {
            if (tChunk.state() != DFileState.DOWNLOADED) {
                DDownloadThread tThread = new DDownloadThread(tChunk, this);
                mThreads.add(tThread);
                new Thread(tThread).start();
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        DFileDownload tFile;

        switch (msg.what) {
            case GET_FILE_SIZE_FLAG:
                // A size of 0 or less means the size was not received, so the file is removed
                // instead of split.
                if (mFileToDownload.size() > 0)
                    startDownloadByChunks();
                else
                    mController.removeBadDownloadFile(mFileToDownload);
                break;

            case CHUNK_UPDATE_DATA_DOWNLOADED_FLAG:
                mController.notifyDownloadingDataSetChanged();
                break;

            case CHUNK_DOWNLOADED_FLAG:
                DChunk tChunkDownloaded = (DChunk)msg.obj;
                startSaveChunkToFile(tChunkDownloaded);
                break;

            // No break: after finishing the file this falls into FILE_SAVE_FLAG and runs
            // updateSavedFiled with the same object.
            case FILE_DOWNLOADED_FLAG:
                tFile = (DFileDownload)msg.obj;
                mController.finishDownloadFile(tFile);

            case FILE_SAVE_FLAG:
                DFileDownload tFileDownload = (DFileDownload)msg.obj;
                updateSavedFiled(tFileDownload);

        }
    }

    /**
     * while the file is download it make some process, this process it save the app for some issue
     * like bad network connection or app close after user close app it make the saving process, or
     * it can occurs that the user disconnect from network the app should save the download process
     * @param tFileDownload file saved in the database
     */
    private void updateSavedFiled(DFileDownload tFileDownload) {
        //copy the database ids of the saved file and its chunks
        mFileToDownload.idInDB(tFileDownload.idInDB());
        // Chunk ids are copied by index, so the saved file must hold its chunks in the same order
        // and count as this file.
        for (int i = 0; i < mFileToDownload.chunks().size(); i++) {
            mFileToDownload.chunks().get(i).idINDB(tFileDownload.chunks().get(i).idINDB());
        }
    }

    public void pause() {
        for (Runnable tThread : mThreads) {
            ((DDownloadThread)tThread).pause();
        }
        // SAVEFILE saves progress and passes this handler, so the database ids come back through
        // FILE_SAVE_FLAG.
        Thread tThread = new Thread(new DSaveFileToDBThread(DSaveFileToDBThread.SAVEFILE, mFileToDownload, mDB, this));
        tThread.start();
    }

    public void cancelDownloading() {
        for (Runnable tThread : mThreads) {
            ((DDownloadThread)tThread).pause();
        }
        new Thread(new DSaveFileToDBThread(DSaveFileToDBThread.DELETEFIILE, mFileToDownload, mDB, this)).start();
        // Runs right after starting the save thread, which may still be reading mFileToDownload
        // when it is set to null.
        destroy();
    }

    /**
     * delete the file downlaoded or the file paused
     * delete the chunks and the file in downlaoding or pause folder
     */
    public void destroy() {
        // Once destroyed this service cannot pause or resume: the thread list and file are null.
        mThreads = null;
        for (DChunk tChunk : mFileToDownload.chunks()) {
            File tF = new File(tChunk.path());
            tF.delete();
        }
        File tF = new File(mFileToDownload.tempPath());
        tF.delete();
        mFileToDownload = null;
    }

    private void startSaveChunkToFile(DChunk pChunk) {
        DSaveFileThread tThread = new DSaveFileThread(pChunk, this);
        new Thread(tThread).start();
    }

    /**
     * start to get the file size and after the file size is receive is
     * start the download file
     */
    private void beginGetFileToDownloadSize() {
        mFileToDownload.state(DFileState.DOWNLOADING);
        DGetFileSizeThread tThread = new DGetFileSizeThread(mFileToDownload, this);
        new Thread(tThread).start();
    }

    /**
     * start the download process, it make the chunks and make a thread to download each chunk
     */
    private void startDownloadByChunks() {
        long tBeginPosition = 0;
        int tId = 0;
        long tChunkSize = calculateChunkSize();

        mFileToDownload.state(DFileState.DOWNLOADING);

        String tStrFileName = UUID.randomUUID().toString();
        // Example: a 1,000,000 byte file gives chunks of 250,000 at 0, 250,000, 500,000 and
        // 750,000; the last size is cut to the bytes left.
        while (tBeginPosition < mFileToDownload.size()) {
            String tStrChunkPath = DApp.mFStrChunkFolder + tStrFileName + tId;
            // end is begin plus size, so a chunk covers begin up to but not including end.
            long tEnd = tBeginPosition + tChunkSize;
            DChunk tChunk = new DChunk.Builder()
                    .initialBeginning(tBeginPosition)
                    .beginPosition(tBeginPosition)
                    .downloaded(0l)
                    .id(tId)
                    .path(tStrChunkPath)
                    .size(tChunkSize)
                    .state(DFileState.DOWNLOADING)
                    .end(tEnd)
                    .file(mFileToDownload)
                    .build();

            mFileToDownload.addChunk(tChunk);
            DDownloadThread tThread = new DDownloadThread(tChunk, this);
            mThreads.add(tThread);
            new Thread(tThread).start();

            tBeginPosition += tChunkSize;
            if (tBeginPosition + tChunkSize > mFileToDownload.size())
                tChunkSize = mFileToDownload.size() - tBeginPosition;

            tId++;
        }
    }

    /**
     * files without range support or up to 512 KB are one chunk, files up to 2 MB are split
     * in 4 chunks and bigger files in 8 chunks
     * @return the size of the chunk
     */
    private long calculateChunkSize() {
        long tChunkSize = mFileToDownload.size();

        if (mFileToDownload.state() == DFileState.NORANGE) {
            tChunkSize = mFileToDownload.size();
        } else if (tChunkSize > DApp.SPART) {
            if (tChunkSize <= DApp.SPART_4)
                tChunkSize = tChunkSize / 4l;
            else
                tChunkSize = tChunkSize / 8l;
        }

        return tChunkSize;
    }
}
