/*
 * Background thread that creates the library root and the temp directory under the storage path
 * when either is missing. Any exception is logged and swallowed, so startup carries on.
 */
package com.tormelin;

import java.io.File;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StoragePath;

/**
 * 启动时的后台初始化：建立书库目录与临时目录
 */
public class StartupThread extends Thread {
	private final ApplicationInit application;

	public StartupThread(ApplicationInit application) {
		super("StartupThread");
		this.application = application;
		// Runs at the lowest thread priority so it competes little with the rest of startup.
		setPriority(Thread.MIN_PRIORITY);
	}

	@Override
	public void run() {
		try {
			File shelf = new File(StoragePath.getLibraryRoot());
			if (!shelf.exists()) {
				shelf.mkdirs();
			}
			File temp = new File(StoragePath.getPath("/temp/"));
			if (!temp.exists()) {
				temp.mkdirs();
			}
		} catch (Exception e) {
			Logger.e(e);
		}
	}
}
