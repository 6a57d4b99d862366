/*
 * Loads unfinished files from the database on a background thread and shows them again so they can
 * be resumed. For each paused file, doTask attaches the file's stored chunks and sets the file's
 * downloaded count to the sum of their saved progress, then publishes the file. onProgressUpdate
 * runs on the UI thread for each published file. There it prepares the file's output, registers
 * the file with the controller, and adds it to the list, so the list fills as files load.
 */
package com.alvirex.download.control.thread;

import android.os.AsyncTask;

import com.alvirex.download.control.DDownloadController;
import com.alvirex.download.fragments.downloading.DDownloadingDataSource;
import com.alvirex.download.models.DChunk;
import com.alvirex.download.models.DFileDownload;
import com.alvirex.download.models.db.DDownloadDB;

import java.util.ArrayList;

/**
 * Se encarga de cargar a memoria los archivo no terminados para poder reanudar la descarga de los mismos.
 *
 */
public class DGetPausedFiles extends AsyncTask<Void, DFileDownload, Void> {
	
	private DDownloadDB                mDB;
	
	private DDownloadingDataSource     mDataSource;
	
	private DDownloadController        mController;

	public DGetPausedFiles(DDownloadDB pDB, DDownloadingDataSource pDataSource, DDownloadController pController) {
		super();
		mDB = pDB;
		mDataSource = pDataSource;
		mController = pController;
	}

	@Override
	protected Void doInBackground(Void... params) {
		doTask();
		return null;
	}
	
	@Override
	protected void onProgressUpdate(DFileDownload... file) {
		super.onProgressUpdate(file);
		
		DFileDownload tFile = file[0];
		// Done here on the UI thread before the file reaches the controller and the list.
		tFile.initializeRAF();
		
		mController.updateGetPausedFile( tFile );
		
		mDataSource.addFile( tFile );
		mDataSource.notifyDataSetChanged();
	}
	
	private void doTask()
	{
		ArrayList<DFileDownload> tFiles = mDB.pausedFiles();
		for( DFileDownload tFile : tFiles )
		{
			long tFileDownloadedLength = 0;
			ArrayList<DChunk> tChunks = mDB.chunksFor( Long.toString( tFile.idInDB() ) );
			for( DChunk tChunk : tChunks )
			{
				// Links each chunk back to its file, because chunk threads reach the shared file
				// and its chunk list through the chunk.
				tChunk.file( tFile );

                // Uses totalDownloaded because saving folds each chunk's session progress into it
                // and resets downloaded to 0.
                tFileDownloadedLength += tChunk.totalDownloaded();
				
				tFile.addChunk( tChunk );
			}
			
			tFile.downloaded( tFileDownloadedLength );
						
			publishProgress( tFile );
		}
	}

}
