/*
 * On any message, packs the VipImage activity's file lists, paths, scale and rotate steps, file
 * position, chapter index and current brightness into an intent for ViewImage, starts it and
 * finishes the activity.
 */
package com.tormelin.bookread.vipimage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tormelin.bookread.picture.ViewImage;
import com.tormelin.setting.SettingManager;

class ViewImageHandler extends Handler {

	final VipImage activity;

	ViewImageHandler(VipImage activity) {
		super();

		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		Intent _intent = new Intent(activity, ViewImage.class);

		_intent.putStringArrayListExtra("fileList", activity.directoryFiles);
		_intent.putExtra("filepath", activity.filePath);
		_intent.putExtra("compressFileAbsolutePath",
				activity.compressFilePath);
		_intent.putExtra("scaleStep", activity.scaleStep);
		_intent.putExtra("rotateSetp", activity.rotateStep);

		// The bundle marks the launch as coming from history with source RARBrowser; putExtras
		// merges it into the extras already set above.
		Bundle _bundle = new Bundle();
		_bundle.putString("from", "RARBrowser");
		_bundle.putBoolean("isFromHistory", true);
		_bundle.putStringArrayList("filePathList", activity.filePathList);
		_bundle.putStringArrayList("fileList", activity.fileList);
		_bundle.putStringArrayList("compressEntryIdList",
				activity.compressEntryIds);
		_bundle.putInt("filePosition", activity.filePosition);
		_bundle.putInt("chapterIndex", activity.chapterIndex);
		_bundle.putInt("_brightness", SettingManager.getInstance().getBrightness());
		_intent.putExtras(_bundle);
		activity.startActivity(_intent);
		activity.finish();
	}
}
