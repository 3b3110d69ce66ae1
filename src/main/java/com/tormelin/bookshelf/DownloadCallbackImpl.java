/*
 * When the download service connects, stores its interface on the activity and registers the
 * shelf's progress listener with it.
 */
package com.tormelin.bookshelf;

import android.os.RemoteException;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.download.DownloadServiceConnection;

/**
 * 下载服务连接：连上后保存服务接口并登记书架的下载进度回调
 */
class DownloadCallbackImpl extends DownloadServiceConnection {
    final BookShelfActivity activity;

    DownloadCallbackImpl(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnected() {
        super.onConnected();
        // getService can give null; then no callback is registered and mDownloadBinder stays null.
        activity.mDownloadBinder = getService();
        try {
            if (activity.mDownloadBinder != null) {
                activity.mDownloadBinder.addCallback(activity.mDownloadListener);
            }
        } catch (RemoteException e) {
            // A failed registration is only logged; the binder stays stored without the listener.
            Logger.error(e);
        }
    }
}
