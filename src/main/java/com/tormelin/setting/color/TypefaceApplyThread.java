/*
 * Applies a downloaded font away from the UI thread. setting.setTypeface is called only when the
 * data is non-null, the file exists, and the path ends in .ttf or .TTF. Its result decides whether
 * the toast shows the font name or download_fail. An exception is logged and shows no toast.
 */
package com.tormelin.setting.color;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastUtil;
import com.tormelin.download.DownloadData;
import com.fenlevel.swreader.R;

import java.io.File;

class TypefaceApplyThread extends Thread {

    final ColorSetting setting;

    TypefaceApplyThread(ColorSetting setting, DownloadData data) {
        this.setting = setting;
        this.downloadData = data;
    }

    private final DownloadData downloadData;

    @Override
    public void run() {
        try {
            boolean success = false;

            if (downloadData != null) {
                File f = new File(downloadData.getFilePath());

                // Only these two exact cases are accepted, so a path ending in ".Ttf" is treated
                // as a failure.
                if (f.exists() && (downloadData.getFilePath().endsWith(".ttf") || downloadData.getFilePath().endsWith(".TTF"))) {
                    success = setting.setTypeface(downloadData.getName());
                }
            }
            // The text starts as the failure message, so null data, a missing file or a false
            // result from setTypeface all show it.
            String text = ApplicationInit.appContext.getString(R.string.download_fail);
            if (success) {
                text = ApplicationInit.appContext.getString(R.string.hite_download_typeface, downloadData.getName());
                // The price reset changes the font list and the controller, so it is posted to the
                // UI thread instead of running here.
                setting.runOnUiThread(new FontPriceResetter(this));
            }
            ToastUtil.show(text);
        } catch (Exception e) {
            Logger.e(e);
        }
    }
}
