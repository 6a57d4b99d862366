/*
 * File categories that pick a MIME type and icon; NOTYPE is the fallback.
 */
package com.alvirex.download.tools;

public enum DFileType {
	IMAGE(0), PDF(1), TEXT(2), AUDIO(3), VIDEO(4), COMPRESS(5), NOTYPE(6);
	
	private int mCode;
	
	private DFileType(int pCode) {
		mCode = pCode;
	}
	 
	public int getCode() {
		
		return mCode;
	}
}
