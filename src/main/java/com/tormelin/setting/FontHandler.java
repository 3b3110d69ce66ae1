package com.tormelin.setting;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tormelin.changdulib.util.Logger;

/**
 * Main-thread handler of the panel. Message 0: the schemes on disk are ready, so the day and
 * night lists are rebuilt; the theme page shows them when it opens.
 */
class FontHandler extends Handler {
	final FontSettingPanel panel;

	FontHandler(FontSettingPanel panel) {
		super(Looper.getMainLooper());
		this.panel = panel;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			try {
				panel.reloadSchemes();
			} catch (Throwable ig) {
				Logger.logError(ig);
			}
		}
	}
}
