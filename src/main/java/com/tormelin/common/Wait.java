/*
 * Holds at most one non-cancelable progress dialog in a static field and routes every change to it
 * through onMain, so the dialog is created and dismissed only on the main thread.
 */
package com.tormelin.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * 全局的等待框。show/hide 可在任意线程调用；run 在显示等待框时于后台线程执行任务，结束后关闭。
 */
public class Wait {

	private static ProgressDialog dialog;
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void show(final Activity activity) {
		onMain(new Runnable() {
			public void run() {
				// Dismissing first means a second show replaces the old dialog; a null or
				// finishing activity is left with none.
				dismiss();
				if (activity == null || activity.isFinishing()) {
					return;
				}
				dialog = new ProgressDialog(activity);
				dialog.setCancelable(false);
				dialog.show();
			}
		});
	}

	public static void hide() {
		onMain(new Runnable() {
			public void run() {
				dismiss();
			}
		});
	}

	public static void run(Activity activity, final Runnable task) {
		show(activity);
		// Called off the main thread, show and hide are both posted to the main queue in that
		// order, so the dialog closes even if the task throws.
		new Thread(new Runnable() {
			public void run() {
				try {
					task.run();
				} finally {
					hide();
				}
			}
		}, "Wait").start();
	}

	private static void onMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mainHandler.post(r);
		}
	}

	private static void dismiss() {
		if (dialog != null) {
			// Errors from dismiss are ignored and the field is cleared anyway, so the next show
			// starts fresh.
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
			dialog = null;
		}
	}
}
