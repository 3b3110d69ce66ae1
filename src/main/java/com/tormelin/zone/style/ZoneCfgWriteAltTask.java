/*
 * Runnable that deletes an existing regular file at path when asked, copies the bundled zone.cfg
 * asset there, then calls ZoneStyleManager.requestZoneConfigFromNet with the same request, path
 * and listener.
 */
package com.tormelin.zone.style;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.net.NetCallback;
import com.tormelin.common.net.NetRequest;
import com.tormelin.util.file.FileListing;

import java.io.File;

class ZoneCfgWriteAltTask implements Runnable {
	
	private final boolean deleteExisting;
	private final String path;
	private final NetRequest request;
	private final NetCallback resultListener;
	
	ZoneCfgWriteAltTask(String filePath, boolean delFirst, final NetRequest request, NetCallback resultListener) {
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
		try {
			FileListing.copyAsset(ApplicationInit.appContext, "zone.cfg", path);
		} catch (Exception e) {
			Logger.e(e);
		}
		
		// Kept in its own try block, so a failed copy is logged and the network request still
		// runs.
		try {
			ZoneStyleManager.requestZoneConfigFromNet(request, path, resultListener);
		} catch (Exception e) {
			Logger.e(e);
		}
	}
	
}
