/*
 * Toast subclass that only forwards its context to the shared base setup.
 */
package com.alvirex.download.control.toast;

import android.content.Context;

public class DToastInfo extends DToast {

	
	public DToastInfo(Context context) {
		super(context);
	}

	@Override
	public void printMessage(int pIStringID) {
		
	}

	

	
	
}
