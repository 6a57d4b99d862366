/*
 * Turns each connectivity broadcast into one connected-or-not flag for the download controller,
 * which pauses running downloads on false and resumes those stopped by a disconnect on true.
 */
package com.alvirex.download.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DNetworkReceiver extends BroadcastReceiver {
    private DDownloadController mController;

    public DNetworkReceiver(DDownloadController pController) {
        mController = pController;
    }

    @Override
    public void onReceive(Context pContext, Intent pIntent) {
        ConnectivityManager tCM = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo tNetworkInfo = tCM.getActiveNetworkInfo();

        // No active network at all counts as disconnected.
        if (tNetworkInfo == null) {
            mController.networkChanged(false);
        } else {
            mController.networkChanged(tNetworkInfo.isConnected());
        }
    }
}
