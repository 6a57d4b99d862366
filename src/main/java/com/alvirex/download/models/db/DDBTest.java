/*
 * Exercises both branches of the database upserts. A file is inserted, then saved again under its
 * returned id so the second call updates it. A chunk tied to that file goes through the same
 * insert-then-update pair.
 */
package com.alvirex.download.models.db;

import android.content.Context;

import com.alvirex.download.models.DChunk;
import com.alvirex.download.models.DFileDownload;
import com.alvirex.download.tools.DFileState;
import com.alvirex.download.tools.DFileStop;

public class DDBTest {

	private Context mContext;
	private DDownloadDB mDB;
	
	public DDBTest(Context pContext) {
		mContext = pContext;
		createDB();
	}

	public void createFileInDB() {
		
		DFileDownload tFile = new DFileDownload.Builder()
								.downloadedLength(10L)
								.downloadUrl("test")
								.size(1000L)
								.path("path/test")
								.state(DFileState.PAUSED)
								.handleFileStop(DFileStop.MANUAL)
								.build();
		long tFileID = mDB.updateOrCreateFile(tFile);
		
		tFile.state(DFileState.QUEUING);
		tFile.idInDB(tFileID);
		
		mDB.updateOrCreateFile(tFile);
		
		createChunkINDB(tFile);
	}
	
	public void createChunkINDB(DFileDownload pFile) {
		
		DChunk tChunk = new DChunk.Builder()
								.beginPosition(0L)
								.downloaded(10L)
								.end(100L)
								.id(1)
								.idINDB(1L)
								.path("path/test/chunk")
								.downloaded(0L)
								.initialBeginning(0L)
								.state(DFileState.DOWNLOADING)
								.file(pFile)
								.build();
		// The builder set idINDB to 1, so if the paused table already holds row 1, this first call
		// updates that row instead of inserting.
		long tChunkID = mDB.updateOrCreateChunk(tChunk);
		tChunk.idINDB(tChunkID);
		tChunk.downloaded(100L);
		tChunk.begin(100L);
		
		mDB.updateOrCreateChunk(tChunk);
	}
	
	private void createDB() {
		mDB = DDownloadDB.getInstance(mContext);
	}
}
