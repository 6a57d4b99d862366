/*
 * Keeps download files and their chunks in one SQLite database, reached through a lazily built
 * shared instance that opens a writable handle in its constructor. Each save first looks the row
 * up by _id, then updates or inserts, and the returned id must be written back so later saves hit
 * the same row. A file must be saved and hold its id before its chunks, because each chunk row
 * records that id as file_id. Reads rebuild objects from cursor rows by column name.
 */
package com.alvirex.download.models.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvirex.download.models.DChunk;
import com.alvirex.download.models.DFileDownload;
import com.alvirex.download.tools.DFileState;
import com.alvirex.download.tools.DFileStop;

import java.util.ArrayList;

public class DDownloadDB {

	private static final int DB_VERSION = 1;
	private static final String DB_STRING = "mydb";
	private SQLiteDatabase mSqlDb;
	private Context mContext;
	
	/**
	 * volatile lets a thread that skips the lock still see a fully built instance.
	 */
	private static volatile DDownloadDB mDB;
	
	/**
	 * The null check is repeated inside the lock, so two threads never each build an instance.
	 */
	public static DDownloadDB getInstance(Context pContext) {
		
		// Only the first call's Context is used; later calls return the existing instance and
		// ignore their argument.
		if (mDB == null) {
			
			synchronized (DDownloadDB.class) {
				
				if (mDB == null) {
					mDB = new DDownloadDB(pContext);
				}
			}
		}
		return mDB;
	}
	
	public DDownloadDB(Context pContext) {
		
		this.mContext = pContext;
		DBHelper tDBHelper = new DBHelper(mContext);
		// getWritableDatabase runs DBHelper.onCreate when the database file is first created, so
		// both tables exist before any query.
		mSqlDb = tDBHelper.getWritableDatabase();
	}

	
	/**
	 * Returns the file's row id. If a row with its idInDB exists, that row is updated and idInDB
	 * is returned. Otherwise it returns the id SQLiteDatabase.insert gives the new row, which is
	 * -1 if the insert fails.
	 */
	public long updateOrCreateFile(DFileDownload pFiled) {
		
		ContentValues tCV = new ContentValues();
		
		tCV.put(DConstant.URL, pFiled.url());
		tCV.put(DConstant.PATH, pFiled.path());
		tCV.put(DConstant.STATE, pFiled.state().toString());
		tCV.put(DConstant.HANDLEPAUSE, pFiled.handleFileStop().toString());
		tCV.put(DConstant.SIZE, Long.valueOf(pFiled.size()));
		tCV.put(DConstant.DSIZE, Long.valueOf(pFiled.downloaded()));

		String[] tStrArgs = { Long.toString(pFiled.idInDB()) };
		String tStrWhere = DConstant.ID + "=?";
		
		long idInDB = 0;
		if (isFileExistInDB(pFiled)) {
			
			mSqlDb.update(DConstant.DDBNAME, tCV, tStrWhere, tStrArgs);
			idInDB = pFiled.idInDB();
		}
		else {
			
			idInDB = mSqlDb.insert(DConstant.DDBNAME, null, tCV);
		}
			
		return idInDB;
	}
	
	public long updateOrCreateChunk(DChunk pChunk) {
		
		ContentValues tCV = new ContentValues();
		
		tCV.put(DConstant.PATH, pChunk.path());
		tCV.put(DConstant.CID, Integer.valueOf(pChunk.id()));
		tCV.put(DConstant.DSIZE, Long.valueOf(pChunk.totalDownloaded()));
		tCV.put(DConstant.SIZE, Long.valueOf(pChunk.size()));
		tCV.put(DConstant.ACBEGIN, Long.valueOf(pChunk.begin()));
		tCV.put(DConstant.INITBEGIN, Long.valueOf(pChunk.beginInitial()));
		// pChunk.file() must be set and already hold its database id, since that value becomes the
		// chunk's file_id.
		tCV.put(DConstant.FID, Long.valueOf(pChunk.file().idInDB()));
		tCV.put(DConstant.END, Long.valueOf(pChunk.end()));
		tCV.put(DConstant.STATE, pChunk.state().toString());

		// The update only touches a row whose state is not DOWNLOADED. For example, chunk row 4
		// already marked DOWNLOADED stays unchanged, yet the method still returns 4.
		String[] tStrArgs = { Long.toString(pChunk.idINDB()), DFileState.DOWNLOADED.toString() };
		String tStrWhere = DConstant.ID + "=? AND " + DConstant.STATE + "<> ?";
		
		long idINDB = 0;
		if (isChunkExistInDB(pChunk)) {
			
			mSqlDb.update(DConstant.PDBNAME, tCV, tStrWhere, tStrArgs);
			idINDB = pChunk.idINDB();
		}
		else {
			
			idINDB = mSqlDb.insert(DConstant.PDBNAME, null, tCV);
		}
			
		return idINDB;
	}
	
	/**
	 * Reads every row of the downloaded table, whatever its state, and returns an empty list when
	 * the table is empty.
	 */
	public ArrayList<DFileDownload> pausedFiles() {

		ArrayList<DFileDownload> rFiles = new ArrayList<DFileDownload>();
		String tStrQuery = DConstant.SELECTALL + DConstant.DDBNAME;
		Cursor tCursor =  mSqlDb.rawQuery(tStrQuery, null);
		
		if (tCursor != null && tCursor.moveToFirst()) {
			
			do {
				
				DFileDownload tFile = cursorToFile(tCursor);
				if (tFile != null) {
					rFiles.add(tFile);
				}
			} while (tCursor.moveToNext());
		}
		if (tCursor != null) {
			tCursor.close();
		}
		
		return rFiles;
	}
	
	/**
	 * Returns one file's chunks sorted by ascending chunk_id; the file id is bound as a string
	 * argument.
	 */
	public ArrayList<DChunk> chunksFor(String pStrFileID) {

		ArrayList<DChunk> rChunks = new ArrayList<DChunk>();
		String tStrQuery = DConstant.SELECTALL + DConstant.PDBNAME + " WHERE " 
							+ DConstant.FID + "=? ORDER BY " + DConstant.CID + " ASC;";
		String[] tStrArgs = { pStrFileID };
		Cursor tCursor =  mSqlDb.rawQuery(tStrQuery, tStrArgs);
		
		if (tCursor != null && tCursor.moveToFirst()) {
			do {
				DChunk tChunk = cursorToChunk(tCursor);
				if (tChunk != null) {
					rChunks.add(tChunk);
				}
			} while (tCursor.moveToNext());
		}
		if (tCursor != null) {
			tCursor.close();
		}
		return rChunks;
	}
	
	public void deleteFile(DFileDownload pFile) {
		
		String tStrWhere = DConstant.DELETE + DConstant.DDBNAME + " WHERE " 
						+ DConstant.ID + "=?";
		String[] tStrArgs = { Long.toString(pFile.idInDB()) };
		mSqlDb.execSQL(tStrWhere, tStrArgs);
	}
	
	public void deleteChunk(DChunk pChunk) {
	
		String tStrWhere = DConstant.DELETE + DConstant.PDBNAME + " WHERE " 
						+ DConstant.ID + "=?";
		String[] tStrArgs = { Long.toString(pChunk.idINDB()) };
		mSqlDb.execSQL(tStrWhere, tStrArgs);
	}
	
	/**
	 * Removes every chunk row whose file_id matches, for example all chunks of file 7 in one
	 * statement.
	 */
	public void deleteChunkFor(long pIFileID) {

		String tStrWhere = DConstant.DELETE + DConstant.PDBNAME + " WHERE " 
						+ DConstant.FID + "=?";
		String[] tStrArgs = { Long.toString(pIFileID) };
		mSqlDb.execSQL(tStrWhere, tStrArgs);
	}
	
	
	
	private boolean isFileExistInDB(DFileDownload pFile) {

		boolean rExist = true;
		String tStrWhere = DConstant.SELECTALL+ DConstant.DDBNAME + " WHERE " 
						+ DConstant.ID + "=?";
		String[] tStrArgs = { Long.toString(pFile.idInDB()) };
		Cursor tC = mSqlDb.rawQuery(tStrWhere, tStrArgs);
		
		// Any matching row counts as existing; the cursor is closed on both branches.
		if (tC.getCount() > 0) {
			
			tC.close();
		}
		else {
			
			rExist = false;
			tC.close();
		}
				
		return rExist;
	}
	

	private DFileDownload cursorToFile(Cursor pCursor) {

		long tID = getLong(pCursor, DConstant.ID);
		String tStrURL = getString(pCursor, DConstant.URL);
		String tStrPath = getString(pCursor, DConstant.PATH);
		long tSize = getLong(pCursor, DConstant.SIZE);
		long tDSize = getLong(pCursor, DConstant.DSIZE);
		// States are stored as enum names, so valueOf throws IllegalArgumentException if a row
		// holds a name that is no longer a DFileState or DFileStop constant.
		DFileState tState = DFileState.valueOf(getString(pCursor, DConstant.STATE));
		DFileStop tHandle = DFileStop.valueOf(getString(pCursor, DConstant.HANDLEPAUSE));
		
		return new DFileDownload.Builder()
				.idInDB(tID)
				.downloadUrl(tStrURL)
				.downloadedLength(tDSize)
				.size(tSize)
				.handleFileStop(tHandle)
				.state(tState)
				.path(tStrPath)
				.build();
	}
	private DChunk cursorToChunk(Cursor pCursor) {
	
		long tID = getLong(pCursor, DConstant.ID);
		long tSize = getLong(pCursor, DConstant.SIZE);
		long tDownloadedSize = getLong(pCursor, DConstant.DSIZE);
		long tInitBegin = getLong(pCursor, DConstant.INITBEGIN);
		long tAcBegin = getLong(pCursor, DConstant.ACBEGIN);
		long tEnd = getLong(pCursor, DConstant.END);
		int tChunkId = getInt(pCursor, DConstant.CID);
		String tStrState = getString(pCursor, DConstant.STATE);
		String tStrPath = getString(pCursor, DConstant.PATH);

		// No file is set on the chunk builder, so the stored file_id is not turned back into a
		// file link here.
		return new DChunk.Builder()
				.path(tStrPath)
				.initialBeginning(tInitBegin)
				.id(tChunkId)
				.idINDB(tID)
				.beginPosition(tAcBegin)
				.end(tEnd)
				.totalDownloaded(tDownloadedSize)
				.size(tSize)
				.state(DFileState.valueOf(tStrState))
				.build();
	}
	
	private String getString(Cursor pCursor, String pStrColumnName) {
		return pCursor.getString(columnIndex(pCursor, pStrColumnName));
	}
	
	private long getLong(Cursor pCursor, String pStrColumnName) {
		return pCursor.getLong(columnIndex(pCursor, pStrColumnName));
	}
	
	private int getInt(Cursor pCursor, String pStrColumnName) {
		return pCursor.getInt(columnIndex(pCursor, pStrColumnName));
	}
	
	/**
	 * Cursor.getColumnIndex returns -1 for an unknown name, so names must match the DConstant
	 * schema exactly.
	 */
	private int columnIndex(Cursor pCursor, String pStrColumnName) {
		return pCursor.getColumnIndex(pStrColumnName);
	}
	
	/**
	 * Same check as isFileExistInDB but against the paused table, which numbers its _id values
	 * separately.
	 */
	private boolean isChunkExistInDB(DChunk pChunk) {

		boolean rExist = true;
		String tStrWhere = DConstant.SELECTALL+ DConstant.PDBNAME + " WHERE " 
						+ DConstant.ID + "=?";
		String[] tStrArgs = { Long.toString(pChunk.idINDB()) };
		Cursor tC = mSqlDb.rawQuery(tStrWhere, tStrArgs);
		
		if (tC.getCount() > 0) {
			
			tC.close();
		}
		else {
			
			rExist = false;
			tC.close();
		}
				
		return rExist;
	}


	/**
	 * Opens the database named by DB_STRING at DB_VERSION; onCreate builds both tables on first
	 * use.
	 */
	private class DBHelper extends SQLiteOpenHelper{

		public DBHelper(Context pContext) {
			super(pContext, DB_STRING, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase dbSQL) {

			dbSQL.execSQL(DConstant.CREATE_DLED_DB);
			dbSQL.execSQL(DConstant.CREATE_P_DB);
		}

		/**
		 * Raising DB_VERSION drops both tables and recreates them empty, losing every saved file
		 * and chunk.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase dbSQL, int oldVersion,
				int newVersion) {

			dbSQL.execSQL("DROP TABLE " + DConstant.DDBNAME);
			dbSQL.execSQL("DROP TABLE " + DConstant.PDBNAME);
			onCreate(dbSQL);
		}
		
	}
}
