/*
 * Decides whether the last-read shortcut and its guide can appear, and extracts one RAR entry away
 * from the caller before returning control through a two-step callback; the abstract callback type
 * carries both steps.
 */
package com.tormelin.util;

import android.app.Activity;

import com.tormelin.BaseActivity;
import com.tormelin.browser.compressfile.RarArchiveFile;
import com.tormelin.common.guide.WizardGuide;
import com.tormelin.home.Changdu;

/**
 * 引导与等待框相关的辅助方法
 */
public class DialogHelper {

	/**
	 * 在等待框后执行的操作：onPrepare在界面线程先执行，onExecute随后执行
	 */
	public static abstract class DialogCallback {
		public abstract void onPrepare();

		public abstract void onExecute();
	}

	/**
	 * “上次阅读”入口只在主界面（带标签栏）运行时存在
	 */
	public static boolean isLastReadEnabled() {
		return Changdu.instance != null;
	}

	/**
	 * 是否可以显示“上次阅读”快捷入口的引导：入口存在且引导还没有显示过
	 */
	public static boolean canShowGuide() {
		return isLastReadEnabled() && !WizardGuide.isGuideShown(WizardGuide.GuideType.last);
	}

	/**
	 * 解压RAR中的一个文件到该压缩包的缓存目录（RarArchiveFile.getCachePath，已存在则直接使用）。
	 * callback.onPrepare在调用线程中先执行；解压在后台进行（BaseActivity显示等待框），
	 * 完成后在界面线程执行callback.onExecute。
	 */
	public static void extractRarEntry(final Activity activity, final String rarPath, final String entryName,
			final DialogCallback callback) {
		// A null activity or callback returns at once, so neither callback step runs and nothing
		// is extracted.
		if (activity == null || callback == null) {
			return;
		}
		callback.onPrepare();
		Runnable task = new Runnable() {
			@Override
			public void run() {
				new RarArchiveFile(rarPath).extractEntry(entryName,
						RarArchiveFile.getCachePath(rarPath, entryName), false);
				// onExecute is posted only after extractEntry returns, and receives no result from
				// it.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.onExecute();
					}
				});
			}
		};
		// Other activities get no waiting box; the same task simply runs on a new thread.
		if (activity instanceof BaseActivity) {
			((BaseActivity) activity).showWaiting(task);
		} else {
			new Thread(task).start();
		}
	}
}
