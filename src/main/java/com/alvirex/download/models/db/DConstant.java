/*
 * Table and column names plus SQL fragments shared by the database layer. DDownloadDB builds its
 * queries from these names. The two CREATE strings define a downloaded table with one row per file
 * and a paused table with one row per chunk, tied to its file through file_id.
 */
package com.alvirex.download.models.db;

import com.alvirex.download.tools.DFileStop;

public class DConstant {
	
	public static final String PDBNAME = "paused";
	public static final String DDBNAME = "downloaded";
	
	public static final String FID = "file_id", CID = "chunk_id";
	public static final String ACBEGIN = "ac_begin", END = "end";
	public static final String SIZE = "size", DSIZE = "d_size", STATE = "state", PATH = "path";
	public static final String URL = "url", TIME = "timestamp", INITBEGIN = "init_begin" ,ID = "_id";
	public static final String HANDLEPAUSE = "handle_pause";
	
	/**
	 * Both prefixes end with a space, so a table name can be appended directly, as in select *
	 * from downloaded.
	 */
	public static final String SELECTALL = "select * from ";
	public static final String DELETE = "delete from ";
	
	/**
	 * handle_pause gets a default built from the name of DFileStop.NOTSTOP, used when an insert
	 * leaves that column out.
	 */
	public static final String CREATE_DLED_DB = "create table if not exists "
			+ DConstant.DDBNAME + "("
			+ DConstant.ID + " integer primary key autoincrement,"
			+ DConstant.URL + " text not null,"
			+ DConstant.PATH + " text not null,"
			+ DConstant.SIZE + " integer not null,"
			+ DConstant.DSIZE + " integer not null,"
			+ DConstant.STATE + " text not null,"
			+ DConstant.HANDLEPAUSE + " text default " + DFileStop.NOTSTOP.toString()
			+ ");";
	public static final String CREATE_P_DB = "create table if not exists "
			+ DConstant.PDBNAME + "("
			+ DConstant.ID + " integer primary key autoincrement,"
			+ DConstant.FID + " integer not null,"
			+ DConstant.CID + " integer not null,"
			+ DConstant.SIZE + " integer not null,"
			+ DConstant.DSIZE + " integer not null,"
			+ DConstant.INITBEGIN + " integer not null,"
			+ DConstant.ACBEGIN + " integer not null,"
			+ DConstant.END + " integer not null,"
			+ DConstant.STATE + " string not null,"
			+ DConstant.PATH + " text not null"
			+ ");";
}
