/*
 * Once the download service is connected, stores the service in setting.downloadTask and registers
 * setting.downloadCallback on it, so download events reach the callback only after this runs. A
 * RemoteException is logged, and the callback may then stay unregistered.
 */
package com.tormelin.setting.color;

import android.os.RemoteException;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.download.DownloadServiceConnection;

class FontDownloadStarter extends DownloadServiceConnection {

    final ColorSetting setting;

    FontDownloadStarter(ColorSetting setting) {
        this.setting = setting;
    }

    @Override
    public void onConnected() {
        super.onConnected();

        try {
            setting.downloadTask = getService();
            setting.downloadTask.addCallback(setting.downloadCallback);
        } catch (RemoteException e) {
            Logger.e(e);
        }
    }
}
