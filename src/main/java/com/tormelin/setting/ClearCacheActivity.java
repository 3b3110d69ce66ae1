package com.tormelin.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.bookread.text.ViewerActivity;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.util.file.FileListing;
import com.fenlevel.swreader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Clears the reader's cache folders after the user confirms, with a progress bar. The book that
 * is open (extras "absolutePath" and ViewerActivity.KEY_REAL_PATH) and its reading files are
 * kept, and so are the folders and files ClearCacheFileFilter protects. The statics are shared
 * with the filter and ClearCacheListener while a clear runs.
 */
public class ClearCacheActivity extends BaseActivity {
	/** Folder kinds under the app folder, in the order ClearCacheFileFilter checks them. */
	static final String[] CACHE_FOLDERS = { "/temp", "/bookcache", "/cover", "/cache", "/chapter" };

	public static long clearedSize;
	public static long totalSize;
	public static File currentFile;
	/** Book keys and paths that must stay. */
	public static HashMap<String, String> keptFiles = new HashMap<String, String>();

	private boolean running;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clear_cache_layout);
		((TextView) findViewById(R.id.tv_clear_notice)).setText(R.string.tv_clear_notice);
		findViewById(R.id.btn_clear_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startClear();
			}
		});
		findViewById(R.id.btn_clear_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void startClear() {
		if (running) {
			return;
		}
		running = true;
		findViewById(R.id.btn_clear_ok).setEnabled(false);
		findViewById(R.id.btn_clear_cancle).setEnabled(false);
		((TextView) findViewById(R.id.tv_clear_notice)).setText(R.string.tv_clear_cache);
		((ProgressBar) findViewById(R.id.pgb_clear)).setProgress(0);
		((TextView) findViewById(R.id.tv_clear_pg)).setText("0%");

		final String path = getIntent().getStringExtra("absolutePath");
		final String altPath = getIntent().getStringExtra(ViewerActivity.KEY_REAL_PATH);
		final FileListing.ClearCacheCallback callback = new ClearCacheListener(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				clear(path, altPath, callback);
			}
		}).start();
	}

	private void clear(String path, String altPath, FileListing.ClearCacheCallback callback) {
		clearedSize = 0;
		totalSize = 0;
		ArrayList<File> files = new ArrayList<File>();
		String appDir = StoragePath.ROOT + StoragePath.APP_DIR;
		for (String folder : CACHE_FOLDERS) {
			collect(new File(appDir + folder), path, altPath, files);
		}
		collect(getCacheDir(), null, null, files);
		for (File f : files) {
			totalSize += f.length();
		}
		callback.onStart();
		for (File f : files) {
			long size = f.length();
			if (f.delete()) {
				if (totalSize > 0) {
					callback.onProgress(f.getAbsolutePath(), size);
				}
			}
		}
		callback.onFinish();
	}

	/** Adds the files under dir that the filter lets go. */
	private void collect(File dir, String path, String altPath, ArrayList<File> out) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		String dirPath = dir.getAbsolutePath();
		File[] children = dir.listFiles(new ClearCacheFileFilter(path == null ? "" : path,
				altPath == null ? "" : altPath, dirPath, kindsFor(dirPath)));
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				collect(child, path, altPath, out);
			} else {
				out.add(child);
			}
		}
	}

	/** The suffix list of the filter: the app's cache folder counts as a plain cache folder. */
	private String[] kindsFor(String dirPath) {
		if (dirPath.startsWith(getCacheDir().getAbsolutePath())) {
			String[] kinds = CACHE_FOLDERS.clone();
			kinds[3] = dirPath;
			return kinds;
		}
		// Folders below a cache folder take the kind of that folder.
		for (int i = 0; i < CACHE_FOLDERS.length; i++) {
			int at = dirPath.indexOf(StoragePath.APP_DIR + CACHE_FOLDERS[i]);
			if (at >= 0 && !dirPath.endsWith(CACHE_FOLDERS[i])) {
				String[] kinds = CACHE_FOLDERS.clone();
				kinds[i] = dirPath;
				return kinds;
			}
		}
		return CACHE_FOLDERS;
	}

	@Override
	public void finish() {
		running = false;
		currentFile = null;
		super.finish();
	}
}
