/*
 * Background whole-tree search. onPreExecute snapshots the search text and builds a table of the
 * root plus its direct children, doInBackground calls listFilesWithCallback with the type and size
 * filters, and onPostExecute stores the result and posts MSG_SEARCH_DONE. Progress is estimated by
 * giving the root and each top-level entry a 100-point slice, so the bar advances as the scan
 * reaches later children.
 */
package com.tormelin.browser.filebrowser;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.tormelin.changdulib.util.Logger;
import com.fenlevel.swreader.R;

import java.io.File;

/** 全盘文件搜索后台执行类 */
class FileScanTask extends AsyncTask<File, ScanProgress, File[]> {

	final FileBrowser browser;
	/** 要扫描的根目录 */
	private final File root;

	private int progress = 0;
	private int lastProgress = 0;
	private int samePrefixCount = 0;

	private String[] paths = null;

	/** 搜索的目标文件类型名字 */
	private String kindName = null;

	private int maxProgress = 0;
	private ProgressListener listener;

	FileScanTask(FileBrowser browser, File root) {
		this.browser = browser;
		this.root = root;
	}

	@Override
	protected void onPreExecute() {
		browser.isOpening = true;

		listener = new ProgressPublisher(this);
		browser.scanProgress = new ScanProgress(listener);

		browser.lastSearchText = browser.searchEditText.getText().toString();

		File[] files = root.listFiles();
		if (files == null) {
			files = new File[0];
		}
		// Example: a root with 3 children gives 4 paths and maxProgress 400.
		paths = new String[files.length + 1];
		paths[0] = root.getAbsolutePath();
		maxProgress = 100 * paths.length;
		for (int i = 1; i < files.length + 1; ++i) {
			paths[i] = files[i - 1].getAbsolutePath();
		}
		// Index 0 means every type, so the generic file label is shown.
		if (browser.typeFilterIndex > 0) {
			kindName = browser.typeNames[browser.typeFilterIndex];
		} else {
			kindName = browser.getString(R.string.file);
		}

		browser.progressBar.setMax(maxProgress);
	}

	@Override
	protected File[] doInBackground(File... files) {
		try {
			Thread.sleep(100);
		} catch (Exception e) {
			Logger.error(e);
		}
		// scanProgress is the ScanProgress made in onPreExecute, passed as the callback; each report
		// reaches updateProgress through ProgressPublisher.
		return browser.fileHelper.listFilesWithCallback(files[0], browser.lastSearchText,
				browser.typeFilterIndex, browser.sizeFilterIndex, browser.scanProgress);
	}

	@Override
	protected void onPostExecute(File[] result) {
		showResult(result);
	}

	@Override
	protected void onProgressUpdate(ScanProgress... values) {
		updateProgress(values);
	}

	/** 供进度发布器调用 */
	void publish(ScanProgress... values) {
		publishProgress(values);
	}

	protected void showResult(File[] result) {
		if (result != null) {
			browser.searchResults = result;

			// showResult fills the bar completely, including the last slice that updateProgress
			// never reaches.
			browser.progressBar.setProgress(100 * paths.length);

			browser.resultMessageText.setText(browser.getString(R.string.title_hint_result,
					result.length, kindName));

			browser.handler.sendEmptyMessage(FileBrowser.MSG_SEARCH_DONE);
		}
	}

	protected void updateProgress(ScanProgress... values) {
		ScanProgress progress = values[0];
		if (progress.isOk()) {
			this.progress = calcPathIndex(progress.getText());
			// 进度条只能前进，不能后退
			if (lastProgress <= this.progress && this.progress < maxProgress - 100) {
				// 一旦有进入下一个目录的迹象，重新设置计数。
				if (this.progress - lastProgress > 100) {
					samePrefixCount = 0;
				}
				lastProgress = this.progress;
				browser.progressBar.setProgress(lastProgress);
			}

			browser.searchingMessageText.setText(progress.getText());
		} else {

			// On failure the reported code is shown where the result count would go.
			browser.resultMessageText.setText(browser.getString(R.string.title_hint_result,
					progress.getCode(), kindName));
		}
	}

	/**
	 * 在一级目录中，每个目录分配100的进度
	 */
	private int calcPathIndex(String text) {
		if (TextUtils.isEmpty(text) || paths == null)
			return 0;
		if (text.equals(paths[0])) {
			return 100;
		}
		// Example: paths {"/sd", "/sd/A", "/sd/B"} and text "/sd/B/x" stop at index 2, giving 200
		// plus the same-prefix count.
		int i = 1;
		for (; i < paths.length; ++i) {
			if (text.startsWith(paths[i])) {
				++samePrefixCount;
				break;
			}
		}
		// Text under none of the children leaves i at the table length, giving a value the guard
		// in updateProgress rejects.
		return 100 * i + samePrefixCount;
	}

}
