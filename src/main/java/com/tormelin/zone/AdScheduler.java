package com.tormelin.zone;

import com.tormelin.ApplicationInit;
import com.tormelin.bookread.ndb.view.AdView;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StoragePath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Keeps the magazine end-page ads up to date: the ad pack /download/magazineAd/ad.zip (put
 * there by the download service) is unpacked into /download/magazineAd/content/, where the ad
 * view picks a random page. start runs one check in the background; stop ends a running one
 * between entries.
 */
public final class AdScheduler {
	private static volatile boolean running;
	private static volatile boolean stopped;

	private AdScheduler() {
	}

	public static synchronized void start() {
		if (running) {
			return;
		}
		running = true;
		stopped = false;
		new Thread("ad-scheduler") {
			@Override
			public void run() {
				try {
					unpack();
				} catch (Throwable e) {
					Logger.e(e);
				} finally {
					running = false;
				}
			}
		}.start();
	}

	public static void stop() {
		stopped = true;
	}

	/** Unpacks the pack when it is newer than the unpacked pages. */
	static void unpack() throws Exception {
		File zip = new File(StoragePath.getPath(AdView.AD_ZIP));
		if (!zip.isFile()) {
			return;
		}
		File dir = new File(StoragePath.getPath(AdView.CONTENT_DIR));
		if (dir.isDirectory() && dir.lastModified() >= zip.lastModified()) {
			return;
		}
		dir.mkdirs();
		ZipFile file = new ZipFile(zip);
		boolean done = false;
		try {
			byte[] buffer = new byte[8192];
			for (Enumeration<? extends ZipEntry> e = file.entries(); e.hasMoreElements() && !stopped;) {
				ZipEntry entry = e.nextElement();
				File out = new File(dir, entry.getName());
				if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
					continue;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				InputStream in = file.getInputStream(entry);
				OutputStream os = new FileOutputStream(out);
				try {
					int n;
					while ((n = in.read(buffer)) > 0) {
						os.write(buffer, 0, n);
					}
				} finally {
					os.close();
					in.close();
				}
			}
			done = !stopped;
		} finally {
			file.close();
			if (!done) {
				dir.setLastModified(0);
			}
		}
		if (!done) {
			return;
		}
		dir.setLastModified(System.currentTimeMillis());
		if (ApplicationInit.appContext != null) {
			AdView.AdPrefs.setUpdateTime(ApplicationInit.appContext, System.currentTimeMillis());
		}
	}
}
