/*
 * Loads a book's index and downloads its pages, for page types 1 and 2 (chapter lists) and 3 (a
 * list of page numbers). MSG_DOWNLOAD_INDEX runs loadIndex, which parses a cached index or starts
 * IndexDownloadThread, whose callback posts message 1 back here so loadIndex can parse what is on
 * disk. Page requests go into a static PageQueue that all instances share. processQueue downloads
 * only the head page through PageDownloadThread, and message 2 removes that head, reports it if it
 * is the pending page and starts the next. Price and URLs from the index feed the purchase
 * methods.
 */
package com.tormelin.bookread.ndb.online;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tormelin.bookread.ndb.ChapterFixBundle;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.XmlUtils;
import com.tormelin.changdulib.util.storage.ChapterPath;
import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;
import com.tormelin.changdulib.parser.ndb.NdbKeyParser;
import com.tormelin.common.UrlUtils;
import com.tormelin.download.DownloadData;
import com.tormelin.util.ClickGuard;
import com.tormelin.util.UrlBuilder;
import com.tormelin.util.file.FileListing;
import com.tormelin.payment.PaymentEntity;
import com.tormelin.payment.PurchaseHintActivity;
import com.tormelin.payment.SimplePaymentEntity;
import com.tormelin.zone.ndaction.ActionUrlParser;
import com.tormelin.zone.PrefetchSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class OnlineBookDownloader extends Handler {
	/**
	 * Codes posted to the owner; the internal messages 1 (index done) and 2 (page done) lie below
	 * this range, and MSG_CACHE_HIT has the same value as MSG_LOAD_OK.
	 */
	public static final int MSG_LOAD_OK = 10000;
	public static final int MSG_LOAD_FAILED = MSG_LOAD_OK + 1;
	public static final int MSG_PAGE_OK = MSG_LOAD_OK + 2;
	public static final int MSG_PAGE_FAILED = MSG_LOAD_OK + 3;
	public static final int MSG_DOWNLOAD_PAGE = MSG_LOAD_OK + 4;
	public static final int MSG_DOWNLOAD_INDEX = MSG_LOAD_OK + 5;	

	/**
	 * Chapters per e-book index page: chapter 45 is on index page 45 / 20 = 2, in row 45 % 20 = 5,
	 * and that page is requested from the server as page 3.
	 */
	public static final int PAGE_SIZE = 20;
	private static final int TYPE_EBOOK = 1;
	private static final int TYPE_CARTOON = 2;
	private static final int MSG_CACHE_HIT = MSG_LOAD_OK;
	private static final String MAGAZINE_DIR = "/download/magazineOnline" + File.separator;
	private static final String EBOOK_DIR = "/download/eBookOnLine" + File.separator;
	private static final String CARTOON_DIR = "/download/cartoonOnLine" + File.separator;

	private long bookId;
	private int pageType;
	private int pageNumber;

	private String baseUrl;
	private String actionUrl;
	private String seriesKey;
	private String itemId;
	private String errorMessage;
	private String description;
	private String price;
	private String payUrl;
	private String bookName;
	private ArrayList<String> chapterNames;
	private ArrayList<String> chapterIndexes;
	private ArrayList<String> chapterCharges;
	private ArrayList<String> chapterPageCounts;
	private int[] pageIndexes;
	private String downloadKey;
	private NdbKeyParser parser;
	private int pageCount;
	private int recordCount;
	public static class KeyValue{
		public String key;
		public String value;
	}
	

	/**
	 * Static, so every instance shares one queue; it is rebuilt only when a request names a book
	 * other than the one it holds. Its lock guards the queue together with currentIndex and
	 * pendingIndex.
	 */
	private static PageQueue queue;
	private Activity activity;
	private final int invalidIndex = -1;
	/**
	 * currentIndex is the page now downloading, or -1 when none is; PageDownloadCallback also
	 * writes -1 here directly. pendingIndex is the page whose result a caller waits for.
	 */
	int currentIndex = invalidIndex;
	private int pendingIndex = invalidIndex;
	private int currentPosition = 0;
	private String extraInfo = null;

	public OnlineBookDownloader(Activity activity) {
		this.activity = activity;
	}

	public void setCurrentPosition(int p) {
		currentPosition = p;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void requestPageDownload(long id, int type) {
		requestPageDownloadDelayed(id, type, 0);
	}

	/**
	 * Book and type change only when id differs from the current book, so a new type with the same
	 * id is ignored. MSG_DOWNLOAD_PAGE then runs downloadPageFile, which fetches the index without
	 * looking for a cached copy.
	 */
	public void requestPageDownloadDelayed(long id, int type, int time) {
		if (bookId != id) {
			bookId = id;
			this.pageType = type;

			if (queue == null || queue.getBookId() != id) {
				queue = new PageQueue();
				queue.initialize(bookId);
			}
		}
		sendEmptyMessageDelayed(MSG_DOWNLOAD_PAGE, time);
	}

	/**
	 * Same setup as above, but MSG_DOWNLOAD_INDEX runs loadIndex(true), which first tries the
	 * cached index.
	 */
	public void requestIndexDownloadDelayed(long id, int type, int time) {
		if (bookId != id) {
			bookId = id;
			this.pageType = type;

			if (queue == null || queue.getBookId() != id) {
				queue = new PageQueue();
				queue.initialize(bookId);
			}
		}
		sendEmptyMessageDelayed(MSG_DOWNLOAD_INDEX, time);
	}


	public void setSeriesKey(String seriesKey){
		this.seriesKey = seriesKey;
	}

	public void setExtraInfo(String s) {
		this.extraInfo = s;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setPageNumber(int num) {
		this.pageNumber = num;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String s) {
		baseUrl = s;
	}

	/**
	 * Falls back to the book_itemid parameter of the pay URL; a value found there is kept, so
	 * later calls skip the parse.
	 */
	public String getItemId() {
		if (TextUtils.isEmpty(itemId)) {
			ActionUrlParser.ActionParams ap = ActionUrlParser.ActionParams
					.parse(getPayUrl());
			if (ap != null) {
				itemId = ap.getParameter("book_itemid");
			}
		}
		return itemId;

	}

	public void setItemId(String id) {
		this.itemId = id;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String value) {
		price = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		description = value;
	}

	/** The book's name the index gives (data/bookname); empty when it gives none. */
	public String getBookName() {
		return bookName;
	}

	public String getPayUrl() {
		return payUrl;
	}

	public void setPayUrl(String value) {
		payUrl = value;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public void setActionUrl(String value) {
		actionUrl = value;
	}

	public void setPageNumberFromIndex(int index){
		pageNumber = index / PAGE_SIZE;
	}
	
	/**
	 * The primary location wins over the secondary. A cached index that fails to parse is deleted
	 * and, when isDownload is set, fetched again. With no cached file and isDownload false,
	 * nothing is posted.
	 */
	private void loadIndex(boolean isDownload) {

		String indexFilePath = getIndexPath();

		File f = null;
		ChapterPath path = ChapterPathResolver.resolve(indexFilePath, 0);

		if (path.hasPrimary() || path.hasSecondary()) {
			if (path.hasPrimary()) {
				f = new File(path.getPrimaryPath());
			} else if (path.hasSecondary()) {
				f = new File(path.getSecondaryPath());
			}
			if (parseIndexFile(f)) {
				sendMessage(obtainMessage(MSG_LOAD_OK, pageNumber));
			} else {
				f.delete();
				if (isDownload) {
					downloadPageFile();
				} else {
					sendMessage(obtainMessage(MSG_LOAD_FAILED));
				}
			}
		} else {
			if (isDownload) {
				downloadPageFile();
			}
		}
	}

	/**
	 * Fetches the index file, not a page. The URL comes from the action URL's base per type, and
	 * e-books add PAGE_SIZE and the one-based page number. An existing index at the writable path
	 * is copied to a .bck backup before IndexDownloadThread starts. When no URL can be built,
	 * nothing is downloaded and no message is posted.
	 */
	private void downloadPageFile() {
		String urlPath = null;

		String localPath = getIndexPath();
		String tmpFile = ChapterPathResolver.resolveWritable(localPath,
				20971520L);
		File temp = new File(tmpFile);

		ActionUrlParser.ActionParams ap = ActionUrlParser.ActionParams
				.parse(getActionUrl());
		if (ap != null && !TextUtils.isEmpty(ap.getUrl())) {
			String url = ap.getUrl();
			if (pageType == TYPE_CARTOON) {
				urlPath = UrlBuilder.build(url, bookId, seriesKey, ChapterFixBundle.downloadServerCode, ChapterFixBundle.imeiCode);
			} else if (pageType == TYPE_EBOOK) {
				urlPath = UrlBuilder.build(url, bookId, PAGE_SIZE,
						pageNumber + 1, ChapterFixBundle.downloadServerCode, ChapterFixBundle.imeiCode);
			}else if (pageType == 3) {
				urlPath = UrlBuilder.build(url, bookId, ChapterFixBundle.downloadServerCode, ChapterFixBundle.imeiCode);
			}
		}

		if (urlPath != null) {
			if (!temp.getParentFile().exists()) {
				temp.getParentFile().mkdirs();
			}

			String urlPathWithLog = UrlUtils.appendCommonParams(urlPath);
			Logger.debug(urlPathWithLog);
			// IndexDownloadCallback deletes this backup on success or renames it back over temp on
			// error.
			File backup = new File(tmpFile + ".bck");
			if (temp.exists() && temp.isFile()) {
				if (backup.exists() && backup.isFile()) {
					backup.delete();
				}
				FileListing.copyFile(temp.getAbsolutePath(), backup.getAbsolutePath());
			}
			new IndexDownloadThread(this, urlPathWithLog, localPath, backup, temp).start();
		}
	}

	/**
	 * Succeeds only with resultState/code "0" and a baseUrl. It then stores the book fields and
	 * the lists for the current type. Every failure sets errorMessage and deletes the file in
	 * finally.
	 */
	private boolean parseIndexFile(File newFile) {
		boolean result = false;
		File tmp = newFile;
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			Document document = db.parse(tmp);
			
			Logger.debug(XmlUtils.format(document));
			
			Element root = document.getDocumentElement();
			String resultStateCode = XmlUtils.getText(root, "resultState/code");

			if (!"0".equals(resultStateCode)) {
				errorMessage = resultStateCode + ": "
						+ XmlUtils.getText(root, "resultState/errorList/error");
				if (tmp.exists()) {
					tmp.delete();
				}
				return false;
			}
			
			Element data = XmlUtils.getElement(root, "data");
			// A missing data element only sets the message; parsing goes on with data null.
			if (null == data) {
				errorMessage = "error format";
			}

			baseUrl = XmlUtils.getText(data, "baseUrl");
			if (baseUrl == null) {
				baseUrl = XmlUtils.getText(data, "item/baseurl");
			}
			if (baseUrl == null) {
				errorMessage = "error baseUrl";
			} else {
				if (baseUrl.charAt(baseUrl.length() - 1) != '/') {
					baseUrl += "/";
				}

				price = XmlUtils.getText(data, "price");
				description = XmlUtils.getText(data, "des");
				payUrl = XmlUtils.getText(data, "payUrl");
				itemId = XmlUtils.getText(data, "itemid");
				bookName = XmlUtils.getText(data, "bookname");

				if (pageType == TYPE_EBOOK) {
					List<Element> list = XmlUtils.getElements(data, "chapter");
					pageCount = ClickGuard.parseInt(XmlUtils.getText(root, "pageinfo/pagenum"), list.size());
					recordCount = ClickGuard.parseInt(XmlUtils.getText(root, "pageinfo/recordnum"), list.size());
					chapterNames = new ArrayList<String>(list.size());
					chapterCharges = new ArrayList<String>(list.size());

					for (Element chapter : list) {
						chapterNames.add(XmlUtils.getText(chapter, "name"));
						chapterCharges.add(XmlUtils.getText(chapter, "charge"));
					}
				}else if (pageType == TYPE_CARTOON) {
					List<Element> list = XmlUtils.getElements(data, "chapter");
					pageCount = ClickGuard.parseInt(XmlUtils.getText(root, "pageinfo/pagenum"), list.size());
					recordCount = ClickGuard.parseInt(XmlUtils.getText(root, "pageinfo/recordnum"), list.size());
					chapterNames = new ArrayList<String>(list.size());
					chapterIndexes = new ArrayList<String>(list.size());
					chapterPageCounts = new ArrayList<String>(list.size());
					for (Element chapter : list) {
						chapterNames.add(XmlUtils.getText(chapter, "name"));
						chapterIndexes.add(XmlUtils.getText(chapter, "index"));
						chapterPageCounts.add(XmlUtils.getText(chapter, "count"));
					}
				} else if (pageType == 3) {
					// Type 3 reads page elements, and pageCount comes from pageinfo/recordnum. An
					// attrib that is not an integer throws and fails the whole parse.
					List<Element> list = XmlUtils.getElements(data, "page");
					pageCount = ClickGuard.parseInt(XmlUtils.getText(root, "pageinfo/recordnum"), list.size());
					pageIndexes = new int[list.size()];
					for (int i = 0; i < pageIndexes.length; i++) {
						pageIndexes[i] = Integer.parseInt(XmlUtils.getText(list.get(i), "attrib"));
					}
				}
				
				result = true;
			}
		} catch (Exception e) {
			Logger.error(e);
			errorMessage = e.getClass().getName();
		} finally {
			Logger.debug(errorMessage);

			if (!result && tmp != null) {
				if (tmp.exists()) {
					tmp.delete();
				}
			}
		}
		return result;
	}

	/**
	 * Adds p at the tail unless it is already queued; no download starts.
	 */
	public void enqueuePage(int p) {
		// queue stays null until a request method runs for a book id other than the current one,
		// and locking null throws NullPointerException.
		synchronized (queue) {
			Integer pn = new Integer(p);
			if (!queue.containsPage(pn)) {
				queue.addPage(p);
			}
		}
	}

	public boolean isPageQueued(int p) {
		synchronized (queue) {
			Integer pn = new Integer(p);
			boolean result;
			if (queue.containsPage(pn)) {
				result = true;
			} else {
				result = false;
			}
			return result;
		}
	}

	public void setPendingIndex(int p) {
		pendingIndex = p;
	}

	/**
	 * Returns true only when the page is already on disk with nonzero length, posting MSG_PAGE_OK
	 * at once. Otherwise it returns false and the result arrives later through message 2. A
	 * zero-length cached file is deleted and queued for download again.
	 */
	public synchronized boolean requestPage(int p) {
		boolean result = false;
		synchronized (queue) {

			Integer pn = new Integer(p);
			if (queue.containsPage(pn)) {
				setPendingIndex(p);
				processQueue();
			} else {
				
				ChapterPath path = ChapterPathResolver.resolve(getLocalPagePath(p), 0);
				if (path.hasPrimary()) {
					File f = new File(path.getPrimaryPath());
					if (f.length() != 0) {
						sendMessage(obtainMessage(MSG_PAGE_OK, p));
						return true;
					}
					f.delete();
				}else if (path.hasSecondary()) {
					File f = new File(path.getSecondaryPath());
					if (f.length() != 0) {
						sendMessage(obtainMessage(MSG_PAGE_OK, p));
						return true;
					}
					f.delete();
				}
				
				
				setPendingIndex(p);
				queue.addPage(pn.intValue());
				processQueue();
			}
			return result;
		}
	}

	/**
	 * Fetches chapter p as requestPage does; with purchase set nothing is fetched: the purchase
	 * prompt opens instead, and its result (4101) goes to the activity.
	 */
	public boolean requestChapter(int p, boolean purchase) {
		if (!purchase) {
			return requestPage(p);
		}
		Intent hint = new Intent(activity, PurchaseHintActivity.class);
		hint.putExtra(PurchaseHintActivity.KEY_DES, getDescription());
		hint.putExtra(PurchaseHintActivity.KEY_PAYMENT_ENTITY, buildPaymentEntity());
		hint.putExtra(PurchaseHintActivity.KEY_RELATIVE_DIRECTORY, getBaseDirectory());
		activity.startActivityForResult(hint, PurchaseHintActivity.REQUEST_CODE);
		return false;
	}

	/**
	 * After this, processQueue may start a new download while an earlier one is still running. The
	 * earlier one's message 2 then removes whatever page is at the head.
	 */
	public void clearQueue() {
		synchronized (queue) {
			int size = queue.size();
			// keep only the first queued page; remove from the end so indexes stay valid
			for (int i = size - 1; i >= 1; i--) {
				queue.removePage(i);
			}
			currentIndex = invalidIndex;
			pendingIndex = invalidIndex;
		}
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * Prefetches the PrefetchSettings.getPageCount() pages after p that are on neither storage
	 * location: p = 4 with a count of 3 queues 5, 6 and 7. While a download runs, every other
	 * queued page is dropped first. processQueue runs outside the lock, and only when now is set.
	 */
	public final void enqueueNextPages(int p, boolean now) {
		synchronized (queue) {

			if (currentIndex != invalidIndex) {
				int numPages = queue.size();
				for (int i = numPages - 1; i >= 0; i--) {
					int pageIndex = queue.getPage(i);
					if (pageIndex != currentIndex) {
						queue.removePage(i);
					}
				}
			}

			int enqueuePageNum = PrefetchSettings.getPageCount();

			for (int i = 0; i < enqueuePageNum; i++) {
				int page = p + i + 1;
				try {
					ChapterPath path = ChapterPathResolver
							.resolve(getLocalPagePath(page), 0);
					if (!path.hasPrimary() && !path.hasSecondary()) {
						Integer pn = new Integer(page);
						if (!queue.containsPage(pn)) {
							queue.addPage(page);
						}
					}
				} catch (Exception e) {
					Logger.error(e);
				}
			}
		}
		if (now) {
			processQueue();
		}
	}
	
	/**
	 * Starts at most one download, and only when currentIndex is -1 and the queue has pages. A
	 * head page already on disk is not fetched; a delayed message 2 with 0 marks it done, which
	 * removes it and moves on.
	 */
	private synchronized void processQueue() {
		synchronized (queue) {
			if (queue.size() == 0) {
				return;
			}
			if (currentIndex == invalidIndex) {
				int page = queue.getPage(0);
				String localPath = getLocalPagePath(page);
				String remotePath = getRemotePageUrl(page);

				ChapterPath path = ChapterPathResolver
						.resolve(localPath, 0);
				if (path.hasPrimary() || path.hasSecondary()) {

					File file = new File(localPath);
					if (file != null && file.exists() && file.length() > 0) {
						sendMessageDelayed(obtainMessage(2, 0), 100);
						currentIndex = invalidIndex;
						return;
					}
				}
				
				// Set before the thread starts, so another call cannot start a second download
				// meanwhile.
				currentIndex = page;
				
				new PageDownloadThread(this, remotePath, localPath).start();
			}
		}
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Message 1 from IndexDownloadCallback: on failure, an index still on disk (such as one
		// restored from the backup) is loaded instead, and MSG_LOAD_FAILED is posted only when
		// none exists.
		case 1:
			// finished index file download
			int result = ((Integer) msg.obj).intValue();
			if (result == 0) {
				loadIndex(false);
			} else {
				ChapterPath path = ChapterPathResolver.resolve(getIndexPath(), 0);
				if (path.hasPrimary() || path.hasSecondary()) {
					loadIndex(false);
				} else {
					sendMessage(obtainMessage(MSG_LOAD_FAILED));
				}
			}
			break;
		// Message 2 closes the head page's download. Only when that page is pendingIndex is the
		// caller told, with MSG_PAGE_OK or MSG_PAGE_FAILED and the page number; prefetched pages
		// finish silently. The head is removed in both cases and the next download starts.
		case 2:
			synchronized (queue) {
				
				if (queue.size() == 0) {
					return;
				}
				int r = ((Integer) msg.obj).intValue();
				int what = 0;
				if (r == 0) {
					what = MSG_PAGE_OK;
				} else {
					what = MSG_PAGE_FAILED;
				}
				if (queue.getPage(0) == pendingIndex) {
					sendMessage(obtainMessage(what, queue.getPage(0)));
					pendingIndex = invalidIndex;
					currentIndex = invalidIndex;
				} else {
					currentIndex = invalidIndex;
				}
				queue.removePage(0);
				processQueue();
				Logger.info("Online Magazine Page Download end");
			}
			break;
		case MSG_DOWNLOAD_PAGE:
			downloadPageFile();
			break;
		case MSG_DOWNLOAD_INDEX:
			loadIndex(true);
			break;
		}
	}

	public int[] getPageIndexes() {
		return pageIndexes;
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getRecordCount() {
		return recordCount;
	}

	/**
	 * Sums the cartoon chapters' counts, so "12" and "8" give 20. It returns 0 when no counts were
	 * parsed and throws NumberFormatException on a count that is not a number.
	 */
	public int getTotalPageCount() {
		int total = 0;
		if (chapterPageCounts != null) {
			int count = chapterPageCounts.size();
			for (int i = 0; i < count; i++) {
				total += Integer.parseInt(chapterPageCounts.get(i));
			}
		}
		return total;
	}

	public ArrayList<String> getChapterPageCounts() {
		return chapterPageCounts;
	}

	public List<String> getChapterNames() {
		return chapterNames;
	}

	public ArrayList<String> getChapterIndexes() {
		return chapterIndexes;
	}

	public int getPageType() {
		return pageType;
	}

	/**
	 * Relative directory per type: with "/" as separator, type 2 and id 42 give
	 * "/download/cartoonOnLine/42/". Any other type gives null.
	 */
	public static String getBookDirectory(int currPageType, long currBookId) {
		String bookDirectory = null;
		if (currPageType == 3) {
			bookDirectory = MAGAZINE_DIR + currBookId + File.separator;

		} else if (currPageType == TYPE_CARTOON) {
			bookDirectory = CARTOON_DIR + currBookId + File.separator;

		} else if (currPageType == TYPE_EBOOK) {
			bookDirectory = EBOOK_DIR + currBookId + File.separator;
		}
		return bookDirectory;
	}

	/**
	 * E-book indexes are stored per index page (index.2.xml for page 2), while the other types
	 * keep a single index.xml.
	 */
	public static String getIndexFilePath(int currPageType, long currBookId,
			int pageNumber) {
		String indexFilePath = null;
		if (currPageType == 3) {
			indexFilePath = getBookDirectory(currPageType, currBookId)
					+ "index.xml";
		} else if (currPageType == TYPE_CARTOON) {
			indexFilePath = getBookDirectory(currPageType, currBookId)
					+ "index.xml";

		} else if (currPageType == TYPE_EBOOK) {
			indexFilePath = getBookDirectory(currPageType, currBookId)
					+ "index."
					+ pageNumber
					+ ".xml";
		}
		return indexFilePath;
	}

	public String getBaseDirectory() {
		return getBookDirectory(pageType, bookId);
	}

	public String getIndexPath() {
		return getIndexFilePath(pageType, bookId, pageNumber);
	}

	/**
	 * The extension follows what earlier index parses set: .ndp when pageIndexes exists, else .jpg
	 * when chapterIndexes exists, else .txt. Before any index is parsed the result is null.
	 * Cartoon book 42, page 3 gives "/download/cartoonOnLine/42/3.jpg".
	 */
	public String getLocalPagePath(int p) {
		String result = null;
		if (pageIndexes != null) {
			result = getBaseDirectory() + p
					+ ".ndp";
		} else if (chapterNames != null) {
			result = (chapterIndexes != null) ? getBaseDirectory() + p
					+ ".jpg"
					: getBaseDirectory()
							+ p
							+ ".txt";
		}
		return result;
	}

	/**
	 * Same rules as getLocalPagePath, placed under baseUrl.
	 */
	public String getRemotePageUrl(int p) {
		String result = null;
		if (pageIndexes != null) {
			result = baseUrl
					+ p
					+ ".ndp";

		} else if (chapterNames != null) {
			result = (chapterIndexes != null) ? baseUrl
					+ p
					+ ".jpg"
					: baseUrl
							+ p
							+ ".txt";
		}
		return result;
	};

	public void setDownloadKey(String key) {
		downloadKey = key;
	}

	public String getDownloadKey() {
		return downloadKey;
	}

	/**
	 * Ordered page numbers without duplicates, tied to one book id; position 0 is the page
	 * downloading or next in line. initialize must run first, as pages starts null.
	 */
	private class PageQueue {
		private ArrayList<Integer> pages;
		private long bookId;

		public void initialize(long id) {
			bookId = id;
			pages = new ArrayList<Integer>();
		}

		public long getBookId() {
			return bookId;
		}

		public synchronized void addPage(int index) {
			if (!pages.contains(index)) {
				Logger.debug("add : +++++++  " + index);
				pages.add(index);
			}
		}

		/**
		 * An out-of-range position logs and returns -1.
		 */
		public int getPage(int index) {
			int page = -1;
			if (index >= 0 && index < pages.size()) {
				page = pages.get(index);
			} else {
				Logger.error("error!");
			}
			return page;
		}

		public int size() {
			return pages.size();
		}

		/**
		 * The int is boxed, so contains compares page numbers by value.
		 */
		public boolean containsPage(int index) {
			return pages.contains(index);
		}

		/**
		 * Removes by position, not by page number, because the int argument picks
		 * ArrayList.remove(int).
		 */
		public void removePage(int index) {
			pages.remove(index);
			Logger.debug("remove : +++++++  " + index);
		}
	}
	
	/**
	 * Whether opening a chapter goes through purchase: the book has a price other than "0", an
	 * e-book's index marks the chapter charged (charge 1 in its page of the index) and the chapter
	 * is not downloaded yet.
	 */
	public boolean needsPurchase(int chapter) {
		if (TextUtils.isEmpty(price) || "0".equals(price)) {
			return false;
		}
		// chapterCharges holds only the index page loaded last, so the row is right only when that
		// page contains the chapter.
		int row = chapter % PAGE_SIZE;
		if (pageType == TYPE_EBOOK && (chapterCharges == null || row >= chapterCharges.size()
				|| !"1".equals(chapterCharges.get(row)))) {
			return false;
		}
		String local = getLocalPagePath(chapter);
		// With no index parsed yet there is no path, and purchase is assumed.
		if (local == null) {
			return true;
		}
		ChapterPath path = ChapterPathResolver.resolve(local, 0);
		return !path.hasPrimary() && !path.hasSecondary();
	}

	public void setParser(NdbKeyParser p) {
		parser = p;
	}

	public String describeParser() {
		return parser == null ? null : parser.toString();
	}

	/**
	 * Free books (price empty or "0") use baseUrl and pay mode 1, while priced ones use payUrl and
	 * pay mode 8. Pay type is 7, 10 or 9 for types 3, 2 and 1, or 0 otherwise, and it also goes
	 * into the download id built by DownloadData.buildKey.
	 */
	public PaymentEntity buildPaymentEntity() {
		PaymentEntity result = new SimplePaymentEntity();

		result.setId(Long.toString(bookId));
		result.setBookId(Long.toString(bookId));
		result.setResourceId(Long.toString(bookId));
		result.setItemId(getItemId());
		result.setDownloadKey(getDownloadKey());
		String price = getPrice();
		if (TextUtils.isEmpty(price) || "0".equals(price)) {
			result.setUrl(getBaseUrl());
			result.setPayMode(1);
		} else {
			result.setUrl(getPayUrl());
			result.setPayMode(8);
		}
		result.setPrice(price);
		int paymentType = 0;

		if (pageType == 3) {
			paymentType = 7;
		} else if (pageType == TYPE_CARTOON) {
			paymentType = 10;
		} else if (pageType == TYPE_EBOOK) {
			paymentType = 9;
		}
		result.setPayType(paymentType);

		String downloadKey = DownloadData.buildKey(getDownloadKey(), paymentType);
		result.setDownloadId(downloadKey);
		
		return result;
		
	}
	
}
