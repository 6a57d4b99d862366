/*
 * Toast that shows a string resource inside an inflated warning layout for the short duration. The
 * constructor builds the view once, and each printMessage call replaces its text and shows the
 * same toast again.
 */
package com.alvirex.download.control.toast;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alvirex.download.R;

public class DToastWarning extends DToast {

	private TextView mTvMessage;

	public DToastWarning(Context context) {
		super(context);

		View tView = mInflater.inflate(R.layout.warning, null);
		setView(tView);
		mTvMessage = (TextView) tView.findViewById(R.id.warning_tv_message);

		this.setDuration(Toast.LENGTH_SHORT);
	}

	@Override
	public void printMessage(int pIStringID) {
		mTvMessage.setText(mContext.getString(pIStringID));
		show();
	}
}
