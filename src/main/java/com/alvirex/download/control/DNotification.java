/*
 * Posts a completion notification that, when tapped, opens the downloaded file with a viewer
 * picked by its type. The file is set through file() and then read by addNotification(), so the
 * two calls must come in that order. Each post takes a new id from a counter kept per instance, so
 * a later notification does not replace an earlier one.
 */
package com.alvirex.download.control;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.alvirex.download.R;
import com.alvirex.download.models.DFileDownload;
import com.alvirex.download.tools.DUtilities;

import java.io.File;

public class DNotification {
    private Context mContext;
    private DFileDownload mFile;
    private int mNotificationId;


    public DNotification(Context pContext) {
        mContext = pContext;
        mNotificationId = 0;
    }

    public void file(DFileDownload pFile) {
        mFile = pFile;
    }

    public void addNotification() {
        NotificationCompat.Builder tBuilder = new NotificationCompat.Builder(mContext);
        tBuilder.setContentTitle(mFile.name());
        tBuilder.setContentText(mContext.getString(R.string.download_finish_notification) + mFile.path());
        tBuilder.setSmallIcon(DUtilities.fileIcon(mFile.type()));

        // intent that opens the downloaded file in an app able to view its type
        Intent resultIntent = new Intent(Intent.ACTION_VIEW);
        String type = DUtilities.application(mFile.type());
        resultIntent.setDataAndType(Uri.fromFile(new File(mFile.path())), type);

        // The counter also serves as the request code, so each pending intent stays distinct;
        // FLAG_ONE_SHOT lets it be used once.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, mNotificationId, resultIntent, PendingIntent.FLAG_ONE_SHOT);
        tBuilder.setContentIntent(resultPendingIntent);
        NotificationManager tNotifyMgr = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);

        tBuilder.setAutoCancel(true);
        tNotifyMgr.notify(mNotificationId, tBuilder.build());
        mNotificationId++;
    }
}
