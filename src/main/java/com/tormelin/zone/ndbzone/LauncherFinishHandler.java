/*
 * Finishes the activity held in NdbOnlineLauncher.finishActivity whenever a message arrives.
 * openChapter posts that message one second after opening the reader.
 */
package com.tormelin.zone.ndbzone;

import android.os.Handler;
import android.os.Message;

/**
 * 启动界面完成助手<br/>
 */
class LauncherFinishHandler extends Handler {
	final NdbOnlineLauncher launcher;
	
	LauncherFinishHandler(NdbOnlineLauncher launcher) {
		this.launcher = launcher;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		// Clearing the static after finish() makes repeated messages harmless and releases the
		// activity.
		if (NdbOnlineLauncher.finishActivity != null)
		{
			NdbOnlineLauncher.finishActivity.finish();
			NdbOnlineLauncher.finishActivity = null;
		}
	}
}
