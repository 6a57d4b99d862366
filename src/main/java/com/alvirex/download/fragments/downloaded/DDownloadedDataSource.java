/*
 * Keeps the list of files in the download folder and applies check marks and deletions to it. The
 * folder is read from shared preferences, with the app default as fallback. Each change updates
 * the list in place and then asks the attached fragment, if any, to refresh. Deleting removes the
 * checked files at once; with none checked, it first asks the user to confirm deleting every
 * listed file.
 */
package com.alvirex.download.fragments.downloaded;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.alvirex.download.R;
import com.alvirex.download.fragments.generic.DDataSource;
import com.alvirex.download.fragments.generic.DFragmentGeneric;
import com.alvirex.download.models.DFile;
import com.alvirex.download.tools.DApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DDownloadedDataSource extends DDataSource implements DFragmentDownloaded.DFragmentDownloadedDataSource{

	private List<DFile> mFiles;
	private DFragmentDownloaded mFragment;
	
	private SharedPreferences mSharePref;
	private Context mContext;
	
	public DDownloadedDataSource(SharedPreferences pSharePref, Context pContext){
		mFiles = new ArrayList<DFile>();
		
		mSharePref = pSharePref;
		mContext = pContext;
	}
	
	public void reload(){
		getFileInDownloadFolder();
	}
	

	@Override
	public void addFile(DFile pFile) {
		mFiles.add(pFile);
	}

	@Override
	public void notifyDataSetChanged() {
		// The fragment is attached later through fragment(), so refreshes requested before then
		// are skipped.
		if(mFragment != null)
			mFragment.notifyDataSetChanged();
	}

	@Override
	public List<DFile> files() {
		return mFiles;
	}
	

	@Override
	public void fragment(DFragmentGeneric pFragment) {
		mFragment = (DFragmentDownloaded) pFragment;
	}

	public void checkedFile(DFile pFile) {
		for(DFile tFile : mFiles){
			// Entries are matched by name, and every entry with that name takes the new check
			// state.
			if(tFile.name().equals(pFile.name())){
				tFile.checked(pFile.checked());
			}
		}
		notifyDataSetChanged();
	}
	
	public void delete(){
		// Checked files are deleted without asking; only the delete-all path shows a confirmation
		// dialog.
		if(hasCheckedFile()){
			deleteCheckedFiles();
		}else{
			alertDeleteAllFiles();
		}
	}
	
	private void alertDeleteAllFiles() {
		AlertDialog.Builder tBuilder = new AlertDialog.Builder(mContext);
		tBuilder
			.setMessage(mContext.getString(R.string.dialog_delete_all_files_title))
			.setPositiveButton(mContext.getString(R.string.dialog_delete_all_files_yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// This runs only when the user confirms with the positive button; the negative
					// button just closes the dialog.
					deleteAllFiles();
					dialog.dismiss();
				}
			})
			.setNegativeButton(mContext.getString(R.string.dialog_delete_all_files_no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		AlertDialog tDialog = tBuilder.create();
		tDialog.show();
	}


	private boolean hasCheckedFile() {
		for(DFile tFile : mFiles){
			if(tFile.checked()){
				return true;
			}
		}
		
		return false;
	}
	
	private void deleteAllFiles(){
		
		for(DFile tFile :mFiles){
			File f = new File(tFile.path());
			f.delete();
		}
		
		mFiles.clear();
		notifyDataSetChanged();
	}
	private void deleteCheckedFiles(){
		// An explicit iterator lets entries be removed during the loop without a
		// ConcurrentModificationException.
		Iterator<DFile> tIterator = mFiles.iterator();
		while(tIterator.hasNext() ){
			DFile tFile = tIterator.next();
			if(tFile.checked()){
				File f = new File(tFile.path());
				f.delete();
				tIterator.remove();
			}
		}
		notifyDataSetChanged();
	}
	private void getFileInDownloadFolder(){
		mFiles.clear();
		String tStrCurrentFolder = DApp.mStrDownloadFolder;
		// The stored setting overrides DApp.mStrDownloadFolder, which is used only when no folder
		// has been saved under that key.
		tStrCurrentFolder = mSharePref.getString(mContext.getString(R.string.setting_current_folder_key), tStrCurrentFolder);
		
		File tFile = new File(tStrCurrentFolder);
		
		File[] tFiles = tFile.listFiles();
		// An empty or unreadable folder leaves the list empty, and the fragment is told so too.
		if(tFiles != null && tFiles.length > 0 ){
			for(File tF : tFiles){
				// Only readable, visible regular files are listed; subfolders are skipped.
				if(tF.isFile() && tF.canRead() && ! tF.isHidden()){
					DFile tDFile = new DFile.Builder()
						.path(tF.getAbsolutePath())
						.size(tF.length())
						.timestamp(tF.lastModified())
						.build();
					mFiles.add(tDFile);
				}
			}
		}
		
		notifyDataSetChanged();
	}
	

	

	
	

	
}
