package com.alvirex.download.tools;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DApp {

	// Download folder preference .....................................................	
	static public final String mFSDownload_folder_key = "download_folder_key",
			mFStrDownloadFolderDefault = "download_alvirex/";
	/**
	 * Not final, so the download folder can be changed at run time; it ends in a separator so file
	 * names can be appended.
	 */
	static public String mStrDownloadFolder = Environment.getExternalStorageDirectory() + File.separator + mFStrDownloadFolderDefault;
	
	// Max concurrent download ........................................................
	static public final int mFSIConcurentDownload = 3;
	
	// Chunk Setting ..................................................................
	static public final long SPART = 0x80000, SPART_4 = SPART * 4, SPART_8 = SPART * 40;
	static public final String mFStrChunkFolder = Environment.getExternalStorageDirectory() + File.separator + ".cache" + File.separator;
	
	// Supported Files ................................................................
	final static public Map<DFileType, List<String>> mSFileTypes = new HashMap<DFileType, List<String>>(){

		private static final long serialVersionUID = 1L;
		/**
		 * 
		 * Initialize all possible supported file extension. This will help 
		 * to detect file type and also open the file in an application.
		 * 
		 */
		{
			put(DFileType.IMAGE, new ArrayList<String>(Arrays.asList("PNG", "JPEG","GIF","BMP", "JPG")));
			put(DFileType.AUDIO, new ArrayList<String>(Arrays.asList("MP3","MP4","WAV","OGG","MIDI")));
			// MP4 is listed under AUDIO, so fileType reports it as audio.
			put(DFileType.VIDEO, new ArrayList<String>(Arrays.asList("3GP","MPEG")));
			put(DFileType.PDF, new ArrayList<String>(Arrays.asList("PDF")));
			put(DFileType.COMPRESS, new ArrayList<String>(Arrays.asList("ZIP","RAR","GZ")));
			put(DFileType.TEXT, new ArrayList<String>(Arrays.asList("SQL","TXT","PHP")));
		}
	}; 
	
	/**
	 *
	 * MIME types by file type.
	 * This object will help to open a downloaded file
	 */
	
	final static public Map<DFileType, String> sSFApplications = new HashMap<DFileType, String>() {
		private static final long serialVersionUID = 1L;

		{
			put(DFileType.IMAGE, "image/*");
			put(DFileType.AUDIO, "audio/*");
			put(DFileType.TEXT, "text/*");
			put(DFileType.VIDEO, "video/*");
			put(DFileType.PDF, "application/*");
			put(DFileType.COMPRESS, "application/*");
		}
	};
}
