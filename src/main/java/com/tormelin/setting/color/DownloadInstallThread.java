/*
 * Background thread that unpacks a downloaded font package into the activity's font folder and
 * reports the outcome through the activity handler. It first posts 1300 to show the waiting
 * indicator. It then posts 1200 with a message string, which TypefaceHandler shows as a toast
 * before reloading the list.
 */
package com.tormelin.setting.color;

import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.browser.compressfile.IndexedArchive;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ResultMessage;
import com.tormelin.download.DownloadData;
import com.fenlevel.swreader.R;

import java.io.File;

class DownloadInstallThread extends Thread {
    final TypefaceActivity activity;
    private final DownloadData download;
    
    DownloadInstallThread(TypefaceActivity activity, DownloadData download) {
        this.activity = activity;
        this.download = download;
    }
    
    public void run() {
        try {
            activity.handler.sendEmptyMessage(1300);
            // Starts as code -90, so a null download or a missing file never reaches the success
            // text.
            ResultMessage message = new ResultMessage(-90);
            if (this.download != null && new File(this.download.getFilePath()).exists()) {
                message = IndexedArchive.extract(this.download.getFilePath(), activity.fontDir, this.download.getName());
            }
            String result = ApplicationInit.appContext.getString(R.string.download_fail);
            String text = null;
            if (message != null) {
                text = message.getMessage();
                if (message.getCode() == 0) {
                    result = ApplicationInit.appContext.getString(R.string.hite_download_typeface, this.download.getName());
                }
            }
            // A non-empty message text from the archive step replaces both default strings, even
            // on success.
            if (!TextUtils.isEmpty(text)) {
                result = text;
            }
            activity.handler.sendMessage(activity.handler.obtainMessage(1200, result));
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
