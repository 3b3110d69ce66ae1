/*
 * Singleton that drives chapter downloads for web books and tracks their progress. startDownload
 * prepares the book and starts a ChapterDownloadTask2, which calls back into updateProgress,
 * saveChapterFile and notifyChapterListeners; ChapterOpenTask uses downloadChapter for one
 * chapter. Progress lives in a map keyed by book and site id, and saved chapters are announced to
 * registered listeners on the downloading thread.
 */
package com.tormelin.webbook;

import android.os.Handler;
import android.text.TextUtils;

import com.tormelin.bookread.format.BookFormatUtil;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.webbook.pojo.DbWebChapter;
import com.tormelin.webbook.pojo.IdData;
import com.tormelin.webbook.pojo.SiteData;
import com.tormelin.webbook.pojo.WebChapter;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public enum WebBookDownloadManager {

	INSTANCE;

	/**
	 * Keys are bookId + "_" + siteId; values are percentages computed by updateProgress.
	 */
	private HashMap<String, Integer> progressMap = new HashMap<String, Integer>();
	private ArrayList<ChapterListener> chapterListeners = new ArrayList<ChapterListener>();

	void updateProgress(String siteId, String bookId, int seriNumber,
			int chapterCount) {
		int progress_value = 0;
		if (chapterCount == 0) {
			return;
		}
		// 缓存进度数据

		try {
			// Example: serial 3 of 400 chapters gives 0, raised to 1 so a started download shows
			// at least 1; a zero count has already returned before this division.
			progress_value = seriNumber * 100 / chapterCount;

			if (seriNumber > 0 && progress_value == 0) {
				progress_value = 1;
			}
			progressMap.put(bookId + "_" + siteId, progress_value);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public int getProgress(String siteId, String bookId) {
		String key = bookId + "_" + siteId;
		if (progressMap.containsKey(key)) {
			return progressMap.get(key);
		}
		return 0;
	}

	public void clearProgress() {
		if (progressMap != null) {
			progressMap.clear();
		}
	}

	public int startDownload(String siteId, String bookId, Handler handler) {
		BookFormatUtil.prepareBook(siteId, bookId, null);
		new ChapterDownloadTask2(this, siteId, bookId, handler).start();
		// Seeds progress at 1 (1 * 100 / 100) right after the thread starts.
		updateProgress(siteId, bookId, 1, 100);
		return 0;
	}

	/**
	 * 浏览器中保存下载章节文件
	 */
	public String saveChapterFile(String siteId, String bookId, long chapterId,
			String mainChpId, int seri_number, String chpTitle, String content) {
		String result = "";

		// Writes to a .bak name first and renames to .txt only after writing, since
		// ChapterDownloadTask2 treats an existing .txt as already downloaded.
		result = StoragePath.ChapterPathResolver.getAbsolutePath("/download/" + bookId + "/"
				+ siteId + "/" + chapterId + ".bak");
		File chpFile = new File(result);
		// A path outside the download directory yields an empty result without writing.
		if (!isInsideDownloadDir(chpFile)) {
			return "";
		}
		try {
			if (!chpFile.exists()) {
				File dir = chpFile.getParentFile();
				dir.mkdirs();
			} else {
				// A leftover .bak is removed before rewriting.
				chpFile.delete();
			}
			FileOutputStream fo = new FileOutputStream(chpFile);
			try {
				// getBytes uses the platform default charset.
				fo.write(content.getBytes());
				fo.flush();
			} finally {
				fo.close();
			}
		} catch (Exception ex) {
			Logger.e(ex);
			// Any write failure deletes the partial file, so the exists check below turns the
			// failure into an empty result.
			chpFile.delete();
		}

		if (chpFile.exists()) {
			result = StoragePath.ChapterPathResolver.getAbsolutePath("/download/" + bookId
					+ "/" + siteId + "/" + chapterId + ".txt");
			try {
				chpFile.renameTo(new File(result));
				BookDataManager.getInstance().updateChapterFile(siteId, bookId, chapterId, result);
			} catch (Exception e) {
				Logger.e(e);
			}
		} else {
			result = "";
		}
		return result;
	}

	private static boolean isInsideDownloadDir(File file) {
		try {
			String basePath = new File(StoragePath.ChapterPathResolver
					.getAbsolutePath("/download/")).getCanonicalPath();
			return file.getCanonicalPath().startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public void downloadChapter(String siteId, String bookId,
			WebChapter webChapter, int chapterIndex) {
		// Unlike ChapterDownloadTask2, this path does not refresh a missing config; decrypt or
		// parse failures are printed and nothing is saved.
		String siteConfig = WebBookSettings.readString(WebBookSettings.siteConfigKey);
		try {
			String json = URLDecoder.decode(
					WebBookSettings.decryptDes(siteConfig, "CHANGEME"), "utf-8");
			Gson gson = new Gson();
			SiteData siteData = gson.fromJson(json, SiteData.class);// 网站数据信息

			for (IdData sitedata : siteData.getSitedatas()) {
				if (sitedata != null && siteId.equals(sitedata.getSiteid())) {
					String content = HtmlExtractor.fetchContent(webChapter.getUrl(),
							sitedata.getRegexList()); // 下载内容

					// Only the first site entry matching siteId is used, and an empty fetch saves
					// nothing.
					if (!TextUtils.isEmpty(content)) {
						saveChapterFile(siteId, bookId, webChapter.getId(),
								webChapter.getMainchapterid(),
								webChapter.getSeri_number(),
								webChapter.getName(), content);
					}
					break;
				}
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static interface ChapterListener {
		public void onChapterSaved(DbWebChapter chapter);
	}

	public void addChapterListener(ChapterListener l) {
		if (chapterListeners == null) {
			chapterListeners = new ArrayList<WebBookDownloadManager.ChapterListener>();
		}
		chapterListeners.add(l);
	}

	public void removeChapterListener(ChapterListener l) {
		if (chapterListeners != null) {
			chapterListeners.remove(l);
		}
	}

	/**
	 * Called from the download thread, so listeners run there, in registration order.
	 */
	void notifyChapterListeners(DbWebChapter chapter) {
		if (chapterListeners != null) {
			for (ChapterListener l : chapterListeners) {
				l.onChapterSaved(chapter);
			}
		}
	}

}
