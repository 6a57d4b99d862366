/*
 * Holds the directory chooser's state: the current path, the readable non-hidden subfolders listed
 * there, and a stack of saved list positions. Each navigation refills the list in place and tells
 * the fragment to refresh. Going down pushes a position through addListViewState, and going up
 * pops the latest one to restore the scroll. The checked entry's path, or else the current path,
 * is the chosen result.
 */
package com.alvirex.download.fragments.choosedirectory;

import android.os.Parcelable;

import com.alvirex.download.models.DFile;
import com.alvirex.download.tools.DUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DChooseDirectoryDataSource implements DFragmentChooseDirectory.DFragmentChooseDirectoryDataSource{

	private static final String sFRootFolder = File.separator;
	private List<DFile> mFiles  = new ArrayList<DFile>();
	private List<Parcelable> mListViewStates = new ArrayList<Parcelable>();
	
	private String mCurrentPath;
	
	private DFragmentChooseDirectory mFragment;
	
	public DChooseDirectoryDataSource(DFragmentChooseDirectory pFragment, String pStrCurrentPath){
		mFragment = pFragment;
		mCurrentPath = pStrCurrentPath;
	}
	
	@Override
	public List<DFile> files() {
		return mFiles;
	}

	@Override
	public void notifyDataSetChanged() {
		mFragment.notifyDataSetChanged();
	}

	@Override
	public String currentPath() {
		return mCurrentPath;
	}

	public void addListViewState(Parcelable pState){
		mListViewStates.add(pState);
	}
	public void gotoChild(String pStrDirPath){
		getFilesFromDirectory(pStrDirPath);
		notifyDataSetChanged();
	}
	
	public void upToParent(String pStrPath){
		getFilesFromDirectory(pStrPath);
		notifyDataSetChanged();
		// States are popped last-in first-out after the new list is shown, so the restored scroll
		// position belongs to the parent level it was saved at.
		if(mListViewStates.size() > 0)
			mFragment.resumeListViewState(mListViewStates.remove(mListViewStates.size() - 1));
	}
	
	public boolean folderExist(String tStrNewFolder) {
		boolean exists;
		// An empty name is reported as existing, so the caller rejects it without touching the
		// filesystem.
		if("".equals(tStrNewFolder )){
			exists = true;
		}else {
			File tFile = new File(mCurrentPath);
			String tStrNewFile = tFile.getAbsolutePath() + File.separator + tStrNewFolder;
			File tNewFile = new File(tStrNewFile);
			
			exists=  tNewFile.exists();
		}
		return exists;
	}
	
	/**
	 * Returns false, and lists nothing, when mkdirs fails; a new folder is listed checked alone.
	 */
	public boolean createNewFolder(String tStrNewFolder) {
		File tFile = new File(mCurrentPath);
		File tNewFile = new File(tFile.getAbsolutePath() + File.separator + tStrNewFolder);
		// mkdirs also creates missing intermediate folders, and it returns false if the folder
		// already exists or cannot be made.
		if (!tNewFile.mkdirs()) {
			return false;
		}
		
		DFile tF = new DFile.Builder()
			.path(tNewFile.getAbsolutePath())
			.checked(true)
			.build();
		mFiles.add(tF);
	
		DUtilities.sortFileByName(mFiles);
		// check unchecks every other entry but leaves this one as built with checked true, so the
		// new folder becomes the only selection.
		check(tF);
		return true;
	}
	
	public void reload() {
		mFragment.reload();
		getFilesFromDirectory(mCurrentPath);
		notifyDataSetChanged();
	}
	
	public void check(DFile pFile){
		
		for(DFile tFile: mFiles){
			if(! tFile.path().equals(pFile.path())){
				tFile.checked(false);
			}
		}
		notifyDataSetChanged();
	}

	public String valide(){
		for(DFile tFile: mFiles){
			if(tFile.checked() ){
				return tFile.path();
			}
		}

		// With nothing checked, the folder currently shown is the result.
		return mCurrentPath;
	}
	
	private void getFilesFromDirectory(String pStrDirPath){
	
		// A blank path only resets the current path to the root separator and leaves the list as
		// it was.
		if(DUtilities.isNullOrBlank( pStrDirPath)){
			mCurrentPath = sFRootFolder;
			
		}else{

			File tFileSys = new File(pStrDirPath);

			mFiles.clear();
			
			File[] tFiles = tFileSys.listFiles();

			if(tFiles != null && tFiles.length > 0){
				for(File tf : tFiles){
					if(tf.isDirectory() && ! tf.isHidden() && tf.canRead()){
						DFile tFile = new DFile.Builder().path(tf.getAbsolutePath())
								.build();
						mFiles.add(tFile);
					}

				}
			}

			if(mFiles.size() > 0){
				DUtilities.sortFileByName(mFiles);
			}
			mCurrentPath = pStrDirPath;
		}
		
	}


	
}
