/*
 * Base for custom toasts: it keeps the context and an inflater built from it for subclass views,
 * and each subclass decides how a string resource is displayed.
 */
package com.alvirex.download.control.toast;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Toast;

public abstract class DToast extends Toast {

	protected Context mContext;

	protected LayoutInflater mInflater;

	public DToast(Context context) {
		super(context);

		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	/** Shows the string resource given by its id. */
	public abstract void printMessage(int pIStringID);
}
