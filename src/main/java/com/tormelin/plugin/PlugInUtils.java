/*
 * Provides static helpers for the plugin screens: telling whether a plugin is installed or only
 * downloaded, installing a downloaded file, building and loading poster images, and loading native
 * libraries from the plugin library directory. Type 1 plugins are native library files kept in
 * libDir, type 3 plugins are app packages, and type 2 is checked against the typeface setting.
 * Posters are cached on disk and refreshed in the background through PosterDownloadThread and
 * PosterHandler. The instance part only holds the screen density.
 */
package com.tormelin.plugin;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.common.BitmapUtil;
import com.tormelin.netprotocol.NdPlugInData.PlugInData;
import com.tormelin.setting.SettingManager;
import com.tormelin.util.ClickGuard;
import com.tormelin.util.file.FileListing;
import com.fenlevel.swreader.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 插件信息工具类 PlugInUtils.java
 */
public class PlugInUtils {
	/**
	 * Lazily created singleton; getInstance uses double-checked locking, so every caller after the
	 * first gets the same object.
	 */
	private static PlugInUtils instance;

	/**
	 * Read once in the constructor, so a later density change is not picked up.
	 */
	private int densityDpi;

	// 3天
	public static final long MAX_AGE_MS = 3 * 24 * 60 * 60 * 1000;

	/**
	 * Shared by install, load and state checks, so all of them look in the same folder. It ends
	 * with a slash, and callers append the bare file name.
	 */
	public static final String libDir = StoragePath.ChapterPathResolver.rootPath + StoragePath.ChapterPathResolver
			.getAppDirName()
			+ "/lib/";
	
	public static PlugInUtils getInstance() {
		if (instance == null) {
			synchronized (PlugInUtils.class) {
				if (instance == null) {
					instance = new PlugInUtils();
				}
			}
		}
		return instance;
	}

	public PlugInUtils() {
		densityDpi = ApplicationInit.appContext.getResources().getDisplayMetrics().densityDpi;
	}

	/**
	 * 获取当前手机密度
	 * 
	 * @return
	 */
	public int getDensityDpi() {
		return densityDpi;
	}
	
	/**
	 * 判断插件是否已安装
	 * @param data
	 * @return
	 */
	public static boolean isInstalled(PlugInData data) {
		// Types other than 1, 2 and 3 report not installed.
		boolean install = false;
		switch (data.getType()) {
		case 1:
			// mapLibraryName adds the platform prefix and suffix; on Android, for example,
			// pdfparser becomes libpdfparser.so.
			File pdfParser = new File(libDir + System.mapLibraryName(data.getPackageName()));
			if (pdfParser.exists() && pdfParser.isFile()) {
				install = true;
			}
			break;
		case 3:
			install = ClickGuard.isAppInstalled(
					ApplicationInit.appContext, data.getPackageName());
			break;
		case 2:
			// A font counts as installed only when it is the currently selected typeface.
			install = data.getName().equals(SettingManager.getInstance().getTypefaceName());
			break;
		default:
			break;
		}
		return install;
	}

	public static String getPdfParserPath() {
		return StoragePath.ChapterPathResolver.getFilePath("/download/" + System.mapLibraryName("pdfparser"), 20971520L);
	}

	public static String getListenApkPath() {
		return StoragePath.ChapterPathResolver.getFilePath("/download/听书插件.apk", 20971520L);
	}
	
	/**
	 * Runs synchronously. onFinished is called right after, for any type, including types that do
	 * nothing.
	 */
	public static void installPlugIn(int type, PlugInCallback handler) {
		switch (type) {
		case 3:
			ClickGuard.installApk(ApplicationInit.appContext, getListenApkPath());
			break;
		case 1:
			String destPath = libDir + System.mapLibraryName("pdfparser");
			FileListing.copyFile(getPdfParserPath(), destPath);
			break;
		default:
			break;
		}
		if (handler != null) {
			handler.onFinished();
		}
	}

	public static final class PlugInState {
		public static final int STATE_NONE = 0;
		public static final int STATE_DOWNLOADED = 1;
		public static final int STATE_INSTALLED = 2;
	}
	
	/**
	 * Installed takes precedence over downloaded. Types other than 1 and 3 always give STATE_NONE.
	 */
	public static int getPlugInState(int type, String packageName) {
		switch (type) {
		case 1:
			// The installed check uses packageName, while the downloaded check below uses the
			// fixed pdfparser path.
			File pdfParser = new File(libDir + System.mapLibraryName(packageName));
			if (pdfParser.exists() && pdfParser.isFile()) {
				return PlugInState.STATE_INSTALLED;
			} else {
				File plugIn = new File(getPdfParserPath());
				if (plugIn.exists() && plugIn.isFile()) {
					return PlugInState.STATE_DOWNLOADED;
				}
			}
			break;
		case 3:
			boolean installed = ClickGuard.isAppInstalled(ApplicationInit.appContext, packageName);
			
			if (installed) {
				return PlugInState.STATE_INSTALLED;
			} else {
				File plugIn = new File(getListenApkPath());
				if (plugIn.exists() && plugIn.isFile()) {
					return PlugInState.STATE_DOWNLOADED;
				}
			}
			break;
		}
		return PlugInState.STATE_NONE;
	}
	
	public static interface PlugInCallback {
		public void onFinished();
	}

	/**
	 * For example, type 3 with name X gives /temp/listen/X.png, and an unknown type gives
	 * /temp/X.png, both resolved by getFilePath.
	 */
	public static String getPosterPath(int type, String name) {
		StringBuffer sb = new StringBuffer();
		sb.append("/temp");
		switch (type) {
		case 2:
			sb.append("/font");
			break;
		case 3:
			sb.append("/listen");
			break;
		case 1:
			sb.append("/pdf");
			break;
		}
		name = name + ".png";
		sb.append("/" + name);
		return StoragePath.ChapterPathResolver.getFilePath(sb.toString(), 20971520L);
	}
	
	public static void loadPoster(PlugInData item, ImageView img) {
		final String posterPath = getPosterPath(item.getType(), item.getName());
		final File posterFile = new File(posterPath);
		// This mutable RGB_565 copy of the default icon serves as the placeholder and as the
		// target size for every poster.
		Bitmap defaultBmp = ((BitmapDrawable)ApplicationInit.appContext.getResources().getDrawable(R.drawable.plugin_icon))
				.getBitmap().copy(Bitmap.Config.RGB_565, true);
		// A cached poster is used only if it is non-empty and was modified within MAX_AGE_MS;
		// otherwise it is replaced.
		if (posterFile.exists() && posterFile.isFile() && posterFile.length() > 0
				&& System.currentTimeMillis() - posterFile.lastModified() <= MAX_AGE_MS) {
			BitmapDrawable bd = new BitmapDrawable(ApplicationInit.appContext.getResources(), posterFile.getAbsolutePath());
			if (bd != null && bd.getBitmap() != null && !BitmapUtil.isRecycled(defaultBmp)) {
				img.setImageBitmap(Bitmap.createScaledBitmap(bd.getBitmap(), defaultBmp.getWidth(), defaultBmp.getHeight(), true));
			}
		} else {
			img.setImageBitmap(defaultBmp);
			// A directory with the poster's name is emptied and removed so the download can write
			// a file there.
			if (posterFile.isDirectory()) {
				File[] files = posterFile.listFiles();
				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
				posterFile.delete();
			} else if (posterFile.isFile()) {
				posterFile.delete();
			}
			// PosterHandler is created on the calling thread, so this must run on a thread with a
			// Looper, such as the UI thread during getView.
			PosterHandler handler = new PosterHandler(posterFile, defaultBmp, img);
			new PosterDownloadThread(item, posterPath, handler, posterFile).start();
		}		
	}
	
	/**
	 * Reads in 1024-byte chunks until read returns -1; the stream is left open for the caller to
	 * close.
	 */
	public static byte[] readAllBytes(InputStream inputStream) throws IOException {
	    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	    byte[] data = new byte[1024];
	    while (true) {
	        int len = inputStream.read(data);
	        if (len == -1) {
	            return outputStream.toByteArray();
	        }
	        outputStream.write(data, 0, len);
	    }
	}
	
	/**
	 * 尝试加载插件目录下的so库，加载失败时返回false
	 * @param name
	 * @return
	 */
	public static boolean loadLibrary(String name) {
		// Returns false for a null or empty name and for any Throwable, including
		// UnsatisfiedLinkError when the file is missing.
		boolean loaded = false;
		if (!TextUtils.isEmpty(name)) {
			try {
				System.load(PlugInUtils.libDir
						+ System.mapLibraryName(name));
			loaded = true;
			} catch (Throwable e) {
				Logger.error(e);
			}
		}
		return loaded;
	}
}
