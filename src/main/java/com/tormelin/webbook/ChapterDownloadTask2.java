/*
 * Downloads each listed chapter of one web book from one site on a background thread. It first
 * finds the site's extraction rules in the decrypted site configuration, then requests the chapter
 * list, records the chapters through BookDataManager and stores the chapter count. Each chapter is
 * either reused from an existing .txt file under the download directory or fetched and written
 * through WebBookDownloadManager.saveChapterFile. After each chapter it updates the manager's
 * progress map and notifies chapter listeners, and on the last one it signals the handler and
 * shows a finish toast.
 */
package com.tormelin.webbook;

import android.os.Handler;
import android.text.TextUtils;

import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.common.ToastUtil;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.webbook.pojo.DbWebChapter;
import com.tormelin.webbook.pojo.IdData;
import com.tormelin.webbook.pojo.SiteData;
import com.tormelin.webbook.pojo.WebChapter;
import com.tormelin.webbook.pojo.WebChapterList;
import com.google.gson.Gson;
import com.fenlevel.swreader.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

class ChapterDownloadTask2 extends Thread {

	private final String siteId;
	private final String bookId;
	private final Handler handler;
	final WebBookDownloadManager downloader;

	ChapterDownloadTask2(WebBookDownloadManager downloader, String siteId,
			String bookId, Handler handler) {
		this.downloader = downloader;
		this.siteId = siteId;
		this.bookId = bookId;
		this.handler = handler;
	}

	/**
	 * Compares canonical paths, so ".." segments are resolved first, and the appended separator
	 * keeps a sibling directory such as download2 from matching the prefix; any IOException counts
	 * as outside.
	 */
	private static boolean isInsideDownloadDir(File file) {
		try {
			String basePath = new File(StoragePath.ChapterPathResolver
					.getAbsolutePath("/download/")).getCanonicalPath();
			return file.getCanonicalPath().startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void run() {

		List<String> siteSet = new ArrayList<String>();
		String siteConfig = WebBookSettings
				.readString(WebBookSettings.siteConfigKey);
		try {
			// When no config is stored it is refreshed first; the decode below reads the setting
			// again rather than siteConfig, so it sees the refreshed value.
			if (TextUtils.isEmpty(siteConfig)) {
				WebBookSettings.refreshSiteConfig();
			}
			String json = URLDecoder.decode(
					WebBookSettings.decryptDes(WebBookSettings
							.readString(WebBookSettings.siteConfigKey), "CHANGEME"),
					"utf-8");
			Gson gson = new Gson();
			SiteData siteData = gson.fromJson(json, SiteData.class);// 网站数据信息

			// Takes the regex list of the first entry whose site id matches; no match or a null
			// list aborts the download below.
			for (IdData sitedata : siteData.getSitedatas()) {
				if (sitedata != null && siteId.equals(sitedata
						.getSiteid())) {
					siteSet = sitedata.getRegexList();
					break;
				}
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Decrypt or parse failures also end here, because siteSet keeps its empty initial list;
		// progress is reset to 0 before returning.
		if (siteSet == null || siteSet.size() == 0) {
			downloader.updateProgress(siteId, bookId, 0, 100);
			ToastUtil.show(R.string.webbook_all_saving_data_error);
			return;
		}

		String chapterListJson = WebBookApi.requestPage("getchapterlist", "0",
				"90000", "bookid=" + bookId + "&siteid=" + siteId);

		Gson gson = new Gson();
		WebChapterList webChapterList = gson.fromJson(chapterListJson,
				WebChapterList.class);// 小说章节列表

		int count = 0;
		if (webChapterList != null && webChapterList.getResult() != null) {
			count = webChapterList.getResult().size();
		}

		if (count == 0) {
			downloader.updateProgress(siteId, bookId, 0, 100);
			ToastUtil.show(R.string.webbook_load_chapter);
			return;
		}
		List<StringBuffer> chapterList = new ArrayList<StringBuffer>();
		WebChapter chapter;
		StringBuffer value;
		for (int pos = 0; pos < count; pos++) {
			chapter = webChapterList.getResult().get(pos);
			if (chapter != null) {
				value = BookDataManager.getInstance().buildChapterRecord(siteId, bookId, chapter.getId(), chapter
						.getMainchapterid(), chapter.getSeri_number(), chapter
						.getName(), "", chapter.getUrl(), chapter.getSource()); // 保存章节信息，准备下载
				chapterList.add(value);
			}
		}

		// save chapter info to db
		boolean importFirst = BookDataManager.getInstance().countChapters(siteId, bookId) == 0;// 第一次导入
		BookDataManager.getInstance().saveChapters(chapterList, importFirst);

		BookDataManager.getWebBookDao().updateChapterCount(siteId, bookId, count);

		for (int pos = 0; pos < count; pos++) {
			chapter = webChapterList.getResult().get(pos);
			if (chapter != null) {
				String filepath;

				filepath = StoragePath.ChapterPathResolver.getAbsolutePath("/download/"
						+ bookId + "/" + siteId + "/" + chapter.getId()
						+ ".txt");
				File chpFile = new File(filepath);

				// An existing .txt counts as already downloaded; saveChapterFile only produces
				// that name by renaming a fully written .bak file.
				if (chpFile.isFile() && isInsideDownloadDir(chpFile)) {
					// 如果已经下载过了，直接跳过
					BookDataManager.getInstance().updateChapterFile(siteId, bookId, chapter.getId(), filepath);
					
				} else {
					String content = HtmlExtractor.fetchContent(chapter.getUrl(), siteSet);
					// 网络URL 下载结果
					if (TextUtils.isEmpty(content)) {
						filepath = "";
					} else {
						filepath = downloader.saveChapterFile(siteId, bookId, chapter
								.getId(), chapter.getMainchapterid(), chapter		// 磁盘文件地址
								.getSeri_number(), chapter.getName(), content);
					}
				}
				
				// The manager's progress map is driven by the chapter's serial number, not by the
				// loop position.
				downloader.updateProgress(siteId, bookId, chapter.getSeri_number(),
						count);													// 更新进度

				// Listener percent uses the loop position: with count 250, pos 1 gives 0 and is
				// raised to 1, and pos 249 is forced to 100 and sends the handler message and
				// finish toast.
				int progress = pos * 100 / count;
				if (pos > 0 && progress == 0)
					progress = 1;
				else if (pos == count - 1) {// 下载完成
					progress = 100;
					if (handler != null) {
						handler.sendEmptyMessage(0);
					}
					ToastUtil.show(R.string.webbook_all_save_finish);
				}

				DbWebChapter savedChapter = new DbWebChapter();
				savedChapter.filePath = filepath;
				savedChapter.siteId = siteId;
				savedChapter.bookId = bookId;
				savedChapter.webChp = chapter;
				// The percent reaches listeners in the chapter's price field, set on the
				// WebChapter object taken from the list.
				savedChapter.webChp.setPrice(progress);
				downloader.notifyChapterListeners(savedChapter);

			}

		}

	}
}
