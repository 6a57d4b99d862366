/*
 * Handles the directory chooser's user actions and forwards them to the data source, which holds
 * the listed folders and the current path. Going up computes the parent path here before the data
 * source reloads, and the chosen path comes from the data source's checked entry. Creating a
 * folder opens a dialog that checks the name, asks the data source to create it, and shows a
 * warning toast on failure. The dialog stays open until creation succeeds.
 */
package com.alvirex.download.fragments.choosedirectory;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alvirex.download.R;
import com.alvirex.download.activities.DChooseDirectory;
import com.alvirex.download.control.toast.DToast;
import com.alvirex.download.control.toast.DToastWarning;
import com.alvirex.download.models.DFile;

import java.io.File;

public class DChooseDirectoryController implements DFragmentChooseDirectory.DFragmentChooseDirectoryDelegate{

	private DChooseDirectory mActivity;
	
	private DChooseDirectoryDataSource mDataSource;
	
	public DChooseDirectoryController(DChooseDirectory pActivity, DChooseDirectoryDataSource pDataSource){
		mActivity = pActivity;
		mDataSource = pDataSource;
	}
	@Override
	public String valide() {
		return mDataSource.valide();
	}
	
	@Override
	public void create() {
		DialogCreateFolder tDialog = new DialogCreateFolder(mActivity);
		tDialog.show();
	}

	public void upToParent(){
		String tStrPath = mDataSource.currentPath();
		File tFile = new File(tStrPath);
		File tParent = tFile.getParentFile();
		// At the filesystem root there is no parent, so the current path is reloaded unchanged;
		// for example "/sdcard" goes to "/", while "/" stays "/".
		if(tParent != null)
			tStrPath = tFile.getParentFile().getAbsolutePath();
		mDataSource.upToParent(tStrPath);
	}
	
	public void goToChild(String pStrChildFolder){
		mDataSource.gotoChild(pStrChildFolder);
	}
	public void check(DFile tFile){
		mDataSource.check(tFile);
	}
	
	private class DialogCreateFolder extends Dialog implements android.view.View.OnClickListener{

		private EditText mEtNewFolder;
		private Button mCancel, mOk;
		
		private DToast mToast;
		
		
		public DialogCreateFolder(Context context) {
			super(context);
			setContentView(R.layout.dialog_new_folder);
			setTitle(R.string.dialog_create_new_folder_title);
			mEtNewFolder = (EditText) findViewById(R.id.dialog_create_new_folder_et);
			mCancel = (Button) findViewById(R.id.dialog_create_new_folder_cancel);
			mOk = (Button) findViewById(R.id.dialog_create_new_folder_ok);
			mCancel.setOnClickListener(this);
			mOk.setOnClickListener(this);
			mToast = new DToastWarning(mActivity);
			
		}

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.dialog_create_new_folder_cancel:
				dismiss();
				break;
				
			case R.id.dialog_create_new_folder_ok:
				// The dialog stays open after a failed attempt so the user can correct the name;
				// cancel is the only other way to close it.
				if(createNewFolder()){
					dismiss();
				}
				break;
			}
		}
		
		private boolean createNewFolder(){
			String tStrNewFolder = mEtNewFolder.getText().toString().trim();
			
			Log.e("new folder ", tStrNewFolder);
			
			boolean created = false;
			// An empty name, including one that trims to empty, counts as existing in folderExist,
			// so it gets the same warning as a folder that is already there.
			if(mDataSource.folderExist(tStrNewFolder)){
				mToast.printMessage(R.string.warning_empty_new_folder_or_existed);
			}else if(mDataSource.createNewFolder(tStrNewFolder)){
				created = true;
			}else{
				mToast.printMessage(R.string.warning_can_not_create_folder);
			}
			
			return created;
		}
		
		
		
	}

	
}
