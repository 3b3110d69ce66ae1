/*
 * Downloads a plugin poster to its cache path on a background thread. Without a poster URL it does
 * nothing. A null or failed result deletes any partial file, so the next loadPoster call starts
 * the download again. On success it sends an empty message so the handler can refresh the view.
 */
package com.tormelin.plugin;

import android.os.Handler;
import android.text.TextUtils;

import com.tormelin.common.ResultMessage;
import com.tormelin.download.DownloadHelper;
import com.tormelin.download.DownloadSwitch;
import com.tormelin.netprotocol.NdPlugInData.PlugInData;

import java.io.File;

class PosterDownloadThread extends Thread {
	private final PlugInData data;
	private final String savePath;
	private final Handler handler;
	private final File file;

	PosterDownloadThread(PlugInData data, String savePath,
			Handler handler, File file) {
		super();
		this.data = data;
		this.savePath = savePath;
		this.handler = handler;
		this.file = file;
	}

	@Override
	public void run() {
		super.run();
		if (data != null && !TextUtils.isEmpty(data.getPosterUrl())) {
			ResultMessage result = DownloadHelper.create(
					DownloadSwitch.DownloadMethod.get).downloadFileSync(data.getPosterUrl(), savePath,
					-1);
			if (result == null || result.getCode() != 0) {
				if (file != null && file.exists() && file.isFile()) {
					file.delete();
				}
			} else {
				if (handler != null) {
					handler.sendEmptyMessage(0);
				}
			}
		}
	}
}
