/*
 * Download states. Rows store the constant's name, so renaming one breaks reading saved rows.
 */
package com.alvirex.download.tools;

public enum DFileState {
	READY(0), DOWNLOADING(1), PAUSED(2), DOWNLOADED(3), NORANGE(4), QUEUING(5);
	
	private int mCode;
	
	private DFileState(int pCode) {
		mCode = pCode;
	}
	
	public int getCode() {
		return mCode;
	}
}
