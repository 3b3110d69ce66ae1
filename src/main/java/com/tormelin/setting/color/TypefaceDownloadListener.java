/*
 * Connection to the download service; once connected, it stores the service on the activity and
 * registers the activity's download callback for progress events.
 */
package com.tormelin.setting.color;

import android.os.RemoteException;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.download.DownloadServiceConnection;

class TypefaceDownloadListener extends DownloadServiceConnection {
    final TypefaceActivity activity;
    
    TypefaceDownloadListener(TypefaceActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onConnected() {
        super.onConnected();
        try {
            activity.downloadTask = getService();
            activity.downloadTask.addCallback(activity.downloadCallback);
        } catch (RemoteException e) {
            Logger.error(e);
        }
    }
    
}
