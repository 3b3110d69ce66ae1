package com.tormelin.common.data;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.common.ImageOptions;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.util.ClickGuard;

/**
 * Loads pictures by URL (or local path) in the background. Pictures are kept in a memory cache
 * (soft references, shareable through setImageCache) and in files under the app's
 * "/temp/images/" folder; server host names go through the app's host redirect.
 */
public class ImageLoader {

	/** Told when a picture has been fetched; code 0 means success, drawable is then non-null. */
	public interface ImageLoadCallback {
		void onPulled(int code, Drawable drawable, String name);
	}

	private static final String DISK_DIR = "/temp/images/";
	private static final int TIMEOUT_MS = 15000;

	private HashMap<String, SoftReference<Drawable>> cache = new HashMap<String, SoftReference<Drawable>>();
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Future<?>> tasks = new ArrayList<Future<?>>();
	private volatile boolean released;

	public ImageLoader() {
	}

	/** Uses the given map as memory cache (shared with its owner). */
	public synchronized void setImageCache(HashMap<String, SoftReference<Drawable>> imageCache) {
		if (imageCache != null) {
			cache = imageCache;
		}
	}

	private synchronized Drawable fromMemory(String url) {
		SoftReference<Drawable> ref = cache.get(url);
		Drawable d = ref == null ? null : ref.get();
		if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().isRecycled()) {
			cache.remove(url);
			return null;
		}
		return d;
	}

	private synchronized void toMemory(String url, Drawable d) {
		cache.put(url, new SoftReference<Drawable>(d));
	}

	private static File diskFile(String url) {
		return new File(StoragePath.ChapterPathResolver.getFilePath(DISK_DIR + ClickGuard.hashKey(url), 0L));
	}

	private static Drawable decode(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		return bitmap == null ? null : new BitmapDrawable(ApplicationInit.appContext.getResources(), bitmap);
	}

	/** A cached picture, without loading anything; null when it is not in memory. */
	public Drawable getCached(String group, String url) {
		return url == null ? null : fromMemory(url);
	}

	/** The picture from memory, the file cache or a local path, without the network; null when it is not there. */
	public Drawable loadLocal(String url) {
		if (url == null) {
			return null;
		}
		Drawable d = fromMemory(url);
		if (d == null) {
			d = decode(url.startsWith("/") ? new File(url) : diskFile(url));
			if (d != null) {
				toMemory(url, d);
			}
		}
		return d;
	}

	/** Fetches the picture now (memory, files or network); null when it can't be had. */
	public Drawable loadDrawable(String url) {
		Drawable d = loadLocal(url);
		if (d != null || url == null || url.startsWith("/")) {
			return d;
		}
		File file = diskFile(url);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(NetWriter.replaceUrlHost(url)).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			InputStream in = conn.getInputStream();
			File tmp = new File(file.getAbsolutePath() + "." + Thread.currentThread().getId() + ".tmp");
			OutputStream out;
			try {
				if (tmp.getParentFile() != null) {
					tmp.getParentFile().mkdirs();
				}
				out = new FileOutputStream(tmp);
			} catch (Exception e) {
				in.close();
				conn.disconnect();
				throw e;
			}
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
			tmp.renameTo(file);
		} catch (Exception e) {
			Logger.error("image not loaded: " + url + " " + e);
			return null;
		}
		d = decode(file);
		if (d != null) {
			toMemory(url, d);
		}
		return d;
	}

	private synchronized void submit(Runnable task) {
		if (released) {
			return;
		}
		for (int i = tasks.size() - 1; i >= 0; i--) {
			if (tasks.get(i).isDone()) {
				tasks.remove(i);
			}
		}
		tasks.add(executor.submit(task));
	}

	/** Fetches the picture into the caches ahead of use. */
	public void prepare(final String url) {
		if (url == null) {
			return;
		}
		submit(new Runnable() {
			public void run() {
				loadDrawable(url);
			}
		});
	}

	/**
	 * Fetches the picture and tells callback on the main thread: code 0 with the picture, or -1
	 * with the default drawable (defaultResId, 0 for none).
	 */
	public void pullDrawable(String group, final String url, final int defaultResId, final ImageLoadCallback callback) {
		Drawable cached = url == null ? null : fromMemory(url);
		if (cached != null) {
			if (callback != null) {
				callback.onPulled(0, cached, url);
			}
			return;
		}
		if (url == null) {
			return;
		}
		submit(new Runnable() {
			public void run() {
				final Drawable d = loadDrawable(url);
				handler.post(new Runnable() {
					public void run() {
						if (released || callback == null) {
							return;
						}
						if (d != null) {
							callback.onPulled(0, d, url);
						} else {
							Drawable def = defaultResId == 0 ? null
									: ApplicationInit.appContext.getResources().getDrawable(defaultResId);
							callback.onPulled(-1, def, url);
						}
					}
				});
			}
		});
	}

	/**
	 * Loads the picture for a list row into view, scaled to size, unless loaded says it is there
	 * already. The view is set only while the row is still on screen.
	 */
	public void load(final AbsListView list, final int position, final ImageView view, boolean loaded,
			String group, final String url, int requestCode, final ImageOptions size, final ImageLoadCallback callback) {
		if (loaded || view == null || url == null) {
			return;
		}
		submit(new Runnable() {
			public void run() {
				Drawable d = loadDrawable(url);
				Bitmap bitmap = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
				if (bitmap != null && size != null && size.width > 0 && size.height > 0) {
					bitmap = Bitmap.createScaledBitmap(bitmap, size.width, size.height, true);
				}
				final Bitmap result = bitmap;
				final Drawable drawable = d;
				handler.post(new Runnable() {
					public void run() {
						if (released) {
							return;
						}
						boolean visible = list == null || (position >= list.getFirstVisiblePosition()
								&& position <= list.getLastVisiblePosition());
						if (result != null && visible) {
							view.setImageBitmap(result);
						}
						if (callback != null) {
							callback.onPulled(drawable != null ? 0 : -1, drawable, url);
						}
					}
				});
			}
		});
	}

	/** Cancels the loads not yet done. */
	public synchronized void cancelAll() {
		for (Future<?> f : tasks) {
			f.cancel(true);
		}
		tasks.clear();
	}

	public void stopLoading() {
		cancelAll();
	}

	/** Empties the memory cache. */
	public synchronized void clearCache() {
		cache.clear();
	}

	/** Stops loading; no callback is told anything afterwards. */
	public void release() {
		released = true;
		cancelAll();
	}

	/** Releases and ends the loader threads. */
	public void destroy() {
		release();
		executor.shutdownNow();
	}
}
