package com.tormelin.offline;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormelin.ApplicationInit;

import java.io.File;

/**
 * Data kept for offline use: the cached online pages and images in the app's cache folders, and
 * the update information saved by the last update check (SharedPreferences "update_info", key
 * "latest_version").
 */
public class OfflineDataCleaner {

	private OfflineDataCleaner() {
	}

	/** Deletes the contents of the app's internal and external cache folders. */
	public static void clean() {
		Context ctx = ApplicationInit.appContext;
		deleteContents(ctx.getCacheDir());
		deleteContents(ctx.getExternalCacheDir());
	}

	public static UpdateInfo getUpdateInfo() {
		SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences("update_info",
				Context.MODE_PRIVATE);
		return new UpdateInfo(prefs.getString("latest_version", ""));
	}

	private static void deleteContents(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteContents(f);
			}
			f.delete();
		}
	}
}
