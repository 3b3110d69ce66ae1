package com.tormelin.common;

import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;

import com.tormelin.ApplicationInit;

/**
 * A width and height, used for image and page sizes. The shared instance from getInstance()
 * describes the screen: width/height and screenWidth/screenHeight in pixels, landscape, and
 * measured once the display was read.
 */
public class ImageOptions {

	private static ImageOptions instance;

	public int width;
	public int height;
	public boolean landscape;
	public int screenWidth;
	public int screenHeight;
	public boolean measured;
	/** Whether the reader keeps its start extras in its saved state. */
	public boolean enabled = true;

	public ImageOptions() {
	}

	public ImageOptions(int width, int height) {
		this.width = width;
		this.height = height;
		this.landscape = width > height;
	}

	/** The screen, measured on each call so rotation is followed. */
	public static synchronized ImageOptions getInstance() {
		if (instance == null) {
			instance = new ImageOptions();
		}
		if (ApplicationInit.appContext != null) {
			DisplayMetrics dm = ApplicationInit.appContext.getResources().getDisplayMetrics();
			instance.screenWidth = dm.widthPixels;
			instance.screenHeight = dm.heightPixels;
			instance.width = dm.widthPixels;
			instance.height = dm.heightPixels;
			instance.landscape = dm.widthPixels > dm.heightPixels;
			instance.measured = dm.widthPixels > 0 && dm.heightPixels > 0;
		}
		return instance;
	}

	public static ImageOptions getScreenSize() {
		return getInstance();
	}

	public static ImageOptions getDisplayInfo() {
		return getInstance();
	}

	/** True when the system reports low memory. */
	public static boolean isLowMemory() {
		if (ApplicationInit.appContext == null) {
			return false;
		}
		ActivityManager am = (ActivityManager) ApplicationInit.appContext.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info.lowMemory;
	}

	public double getDiagonal() {
		return Math.sqrt((double) width * width + (double) height * height);
	}
}
