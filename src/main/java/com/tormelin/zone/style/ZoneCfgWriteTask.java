/*
 * Runnable that deletes an existing regular file at path when asked, copies the bundled zone.cfg
 * asset there, then has ZoneStyleManager.readCachedZoneConfig read it with the given request and
 * listener.
 */
package com.tormelin.zone.style;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.net.NetCallback;
import com.tormelin.common.net.NetRequest;
import com.tormelin.util.file.FileListing;

import java.io.File;

class ZoneCfgWriteTask implements Runnable {
	
	private final boolean deleteExisting;
	private final String path;
	private final NetRequest request;
	private final NetCallback resultListener;
	
	ZoneCfgWriteTask(String filePath, boolean delFirst, final NetRequest request, NetCallback resultListener) {
		path = filePath;
		deleteExisting = delFirst;
		
		this.request = request;
		this.resultListener = resultListener;
	}
	
	@Override
	public void run() {
		File file = new File(path);
		if (deleteExisting && file.exists() && file.isFile()) {
			file.delete();
		}
		
		// Copy and read share one try block, so if the copy throws, the read is skipped and only
		// the exception is logged.
		try {
			FileListing.copyAsset(ApplicationInit.appContext, "zone.cfg", path);
			ZoneStyleManager.readCachedZoneConfig(request, path, resultListener);
		} catch (Exception e) {
			Logger.e(e);
		}
	}
	
}
