/*
 * Runs one database job for a download on a worker thread, chosen by type. SAVEFILE stores a
 * paused file and its chunks, then sends FILE_SAVE_FLAG. DELETEFIILE removes the file row and its
 * chunk rows and sends no message. Any other type does nothing.
 */
package com.alvirex.download.control.thread;

import android.os.Handler;
import android.os.Message;

import com.alvirex.download.control.DDownloadService;
import com.alvirex.download.models.DChunk;
import com.alvirex.download.models.DFileDownload;
import com.alvirex.download.models.db.DDownloadDB;
import com.alvirex.download.tools.DFileState;

public class DSaveFileToDBThread implements Runnable
{
    public static final int   SAVEFILE = 0;
    public static final int   DELETEFIILE = 1;
	private int               mType;
	
	private DFileDownload     mFileToDownload;
	
	private DDownloadDB       mDB;
		
	private Handler           mHandler;
	
	public DSaveFileToDBThread( int pType, DFileDownload pFile, DDownloadDB pDB, Handler pHandler )
	{
		mType = pType;
		mFileToDownload = pFile;
		mDB = pDB;
		mHandler = pHandler;
	}

	@Override
	public void run()
	{

		switch( mType )
		{
            case SAVEFILE:
            {
                saveFileToDB();
                break;
            }
            case DELETEFIILE:{
                deleteFileInDB();
                break;
            }
		}

	}

    /**
     * Order matters: updateBeginOfFile must read each chunk's downloaded before updateDB resets it
     * to 0.
     */
    private void saveFileToDB(){
        updateBeginOfFile();
        updateDB();
        sendMessage();
    }

    private void deleteFileInDB(){
        mDB.deleteFile(mFileToDownload);
        mDB.deleteChunkFor(mFileToDownload.idInDB());
    }
	
	private void updateBeginOfFile()
	{
        // A file with a single chunk restarts from byte 0 instead of resuming, so all its counters
        // are cleared.
        if(mFileToDownload.chunks().size() == 1){
            DChunk tChunk =  mFileToDownload.chunks().get(0);
            tChunk.begin(0);
            tChunk.downloaded(0);
            tChunk.totalDownloaded(0);
            mFileToDownload.downloaded( 0 );
        }
        else{
            for( DChunk tChunk : mFileToDownload.chunks() )
            {
                // Moves the resume point past this session's bytes. For example, begin 1000,
                // downloaded 500 and totalDownloaded 200 give begin 1500 and totalDownloaded 700.
                long tBegin = tChunk.begin() + tChunk.downloaded();
                long tDownloadedTotal = tChunk.totalDownloaded() + tChunk.downloaded();

                tChunk.begin( tBegin );
                tChunk.totalDownloaded( tDownloadedTotal );
            }
        }

	}
	
	private void sendMessage()
	{
		Message msg = new Message();
		msg.obj = mFileToDownload;
		msg.what = DDownloadService.FILE_SAVE_FLAG;
		mHandler.sendMessage(msg);
	}
	
	private void updateDB()
	{
		mFileToDownload.state( DFileState.PAUSED );
		
		// The returned id is kept, so a later save updates this row instead of creating a new one.
		long tID = mDB.updateOrCreateFile(mFileToDownload);
		mFileToDownload.idInDB( tID );
		
		for( DChunk tChunk : mFileToDownload.chunks() )
		{
			tID = mDB.updateOrCreateChunk(tChunk);
			tChunk.idINDB( tID );
			
			// Cleared after the chunk is stored, so this session's bytes, already added to begin
			// and totalDownloaded, are not added again on the next save.
			tChunk.downloaded( 0 );
		}
	}
}
