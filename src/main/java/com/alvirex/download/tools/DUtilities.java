/*
 * Static helpers. DApp's tables drive fileType and application: an extension maps to a DFileType,
 * which then picks a MIME type and an icon. The class also sorts files by name, checks
 * connectivity and hashes text to MD5 hex.
 */
package com.alvirex.download.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alvirex.download.R;
import com.alvirex.download.models.DFile;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DUtilities {

	public static boolean isNullOrBlank(String pStrStringToVerify) {

		// Only null and the empty string count; a string of spaces returns false.
		return pStrStringToVerify == null ? true : "".equals(pStrStringToVerify);
	}

	public static void sortFileByName(List<DFile> pFiles) {

		Collections.sort(pFiles, new Comparator<DFile>() {

			@Override
			public int compare(DFile lhs, DFile rhs) {

				// Uses the default locale's Collator, so the order follows locale rules rather
				// than raw char codes; the list is sorted in place.
				return Collator.getInstance().compare(lhs.name(), rhs.name());
			}
		});
	}

	public static final String application(DFileType pFileType) {

		return DApp.sSFApplications.containsKey(pFileType) ? DApp.sSFApplications.get(pFileType) : "*/*";
	}

	public static DFileType fileType(String pStrFileExtension) {

		for (Map.Entry<DFileType, List<String>> tEntries : DApp.mSFileTypes.entrySet()) {

			List<String> tValues = tEntries.getValue();
			// The extension is upper-cased first, so jpg matches JPG and returns IMAGE. Each
			// extension appears in only one list, so map iteration order does not change the
			// result.
			if (tValues.contains(pStrFileExtension.toUpperCase())) {

				return tEntries.getKey();
			}
		}

		return DFileType.NOTYPE;
	}

	public static int fileIcon(DFileType pType) {

		switch (pType) {

		case IMAGE:
			return R.drawable.ic_image;
		case PDF:
			return R.drawable.ic_pdf;
		case TEXT:
			return R.drawable.ic_text;
		case AUDIO:
			return R.drawable.ic_audio;
		case VIDEO:
			return R.drawable.ic_video;
		case COMPRESS:
			return R.drawable.ic_compressed;
		default:
			return R.drawable.ic_android;
		}
	}

	public static boolean isNetworkConnected(Context pContext) {

		ConnectivityManager tCManager = (ConnectivityManager) 
				pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo tNetworkInfo = tCManager.getActiveNetworkInfo();
		// With no active network the call returns null, which is reported as not connected.
		return tNetworkInfo == null ? false : tNetworkInfo.isConnected();
	}
	
	public final static String md5(String pStrToHash) {
		
		String rHash = "";

		try {
			final MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(pStrToHash.getBytes());
			
			final byte messageDigest[] = digest.digest();
			// Create Hex String
			final StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				// Pads each byte to two hex digits, so 0x0A becomes 0a and the 16-byte digest
				// always yields 32 characters.
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			
			return hexString.toString();

		} catch (final NoSuchAlgorithmException e) {
			
		}
		// Reached only when MD5 is unavailable; it returns an empty string.
		return rHash;
	}
}
