/*
 * Fetches the catalogue XML of an online book one page at a time and turns its chapter elements
 * into ChapterItems. The catalogue address must first be stored per book id through
 * registerIndexUrl. loadChapters looks that address up, appends the page query, downloads and
 * parses the page, and keeps book-wide facts (total, price, pay URL, name) in fields. The getters
 * report those fields, so they reflect whichever load ran last on this instance.
 */
package com.tormelin.zone.novelzone;

import android.text.TextUtils;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.download.DownloadHelper;
import com.tormelin.download.DownloadSwitch;
import com.tormelin.netprotocol.netreader.NetWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.HashMap;
import java.util.Map;

/**
 * 在线书籍的目录：从书籍的目录地址（XML）按页读取章节。
 * <p>
 * 目录格式：root/pageinfo/recordnum 为章节总数；root/data 下 baseUrl 为章节内容的目录地址，
 * price 大于0为收费书籍，payUrl 为购买地址，可选的 bookname 为书名，每个 chapter 有 name、可选的 id、charge（1为收费章节）
 * 与 type（章节的形式：0或没有为文字，1为压缩包，2为图片）。
 * 第 n 个章节（从0起）的内容在 baseUrl + n + ".txt"（压缩包 ".zip"，图片 ".gif"）。
 * </p>
 */
public class ChapterListLoader {

	/** 书籍id -> 目录地址 */
	private static final Map<String, String> INDEX_URLS = new HashMap<String, String>();

	private int totalChapters;
	private int price;
	private String payUrl;
	private String bookName;
	private String source;
	private int pageIndex;
	private int pageSize = 100;

	/**
	 * 记录书籍的目录地址（在线阅读链接里的地址）
	 */
	public static void registerIndexUrl(String bookId, String indexUrl) {
		if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(indexUrl)) {
			// The map is static and shared by every loader, so each read and write locks it.
			synchronized (INDEX_URLS) {
				INDEX_URLS.put(bookId, indexUrl);
			}
		}
	}

	static String getIndexUrl(String bookId) {
		synchronized (INDEX_URLS) {
			return INDEX_URLS.get(bookId);
		}
	}

	/**
	 * 读取第 page 页（从1起，每页 size 个）的章节；没有目录地址或读取失败时返回null
	 */
	public ChapterItem[] loadChapters(String bookId, String bookKey, String catalogId, int page, int size) {
		String indexUrl = getIndexUrl(bookId);
		if (TextUtils.isEmpty(indexUrl) || page < 1 || size < 1) {
			return null;
		}
		source = indexUrl;
		// The page query is joined with & when the address already has a query. For example,
		// "cat.xml?id=3" with page 2 and size 100 becomes "cat.xml?id=3&pageindex=2&pagesize=100".
		String url = indexUrl + (indexUrl.indexOf('?') >= 0 ? "&" : "?") + "pageindex=" + page + "&pagesize=" + size;
		Document doc = DownloadHelper.create(DownloadSwitch.DownloadMethod.get).downloadDocument(
				NetWriter.replaceUrlHost(url), -1);
		if (doc == null) {
			return null;
		}
		try {
			Element root = doc.getDocumentElement();
			// totalChapters is set before the data check, and price, payUrl and bookName before
			// the page check. They change even when this load then returns null.
			totalChapters = parseInt(text(root, "recordnum"), 0);
			Element data = first(root, "data");
			if (data == null) {
				return null;
			}
			String baseUrl = text(data, "baseUrl");
			price = parseInt(text(data, "price"), 0);
			payUrl = text(data, "payUrl");
			bookName = text(data, "bookname");

			NodeList list = data.getElementsByTagName("chapter");
			// The downloaded page holds only that page's chapters, but indices run across the
			// whole book. Page 2 of size 100 with 100 chapter elements covers indices 100 to 199,
			// with element i - start feeding index i. An empty page makes start equal end and
			// gives null.
			int start = (page - 1) * size;
			int end = start + Math.min(list.getLength(), size);
			if (start >= end) {
				return null;
			}
			// Page index and size are kept only for a page that yields chapters.
			pageIndex = page;
			pageSize = size;
			ChapterItem[] items = new ChapterItem[end - start];
			for (int i = start; i < end; i++) {
				Element chapter = (Element) list.item(i - start);
				ChapterItem item = new ChapterItem();
				String id = text(chapter, "id");
				// Without an id element, the book-wide index is used as the id.
				item.setChapterId(TextUtils.isEmpty(id) ? String.valueOf(i) : id);
				item.setChapterName(text(chapter, "name"));
				item.setChapterKey(text(chapter, "key"));
				int type = parseInt(text(chapter, "type"), 0);
				item.setType(type);
				// The URL is baseUrl, then the book-wide index, then a suffix from type. For
				// example, index 7 of type 1 gives baseUrl + "7.zip".
				item.setChapterUrl(baseUrl + i + (type == 2 ? ".gif" : type == 1 ? ".zip" : ".txt"));
				item.setChargeable("1".equals(text(chapter, "charge")));
				item.setBookId(bookId);
				item.setBookKey(bookKey);
				item.setPageIndex(page);
				item.setChapterIndex(i);
				items[i - start] = item;
			}
			return items;
		} catch (Exception e) {
			Logger.error(e);
			return null;
		}
	}

	public int getTotalChapters() {
		return totalChapters;
	}

	/**
	 * 收费书籍
	 */
	public boolean isCharged() {
		return price > 0;
	}

	/**
	 * 书籍的价格（data/price）
	 */
	public int getPrice() {
		return price;
	}

	/**
	 * 最近读取的页（从1起）
	 */
	public int getPageIndex() {
		return pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getPageCount() {
		// Rounds up: 250 chapters at 100 per page give 3 pages, and 0 chapters give 0.
		return (totalChapters + pageSize - 1) / pageSize;
	}

	/**
	 * 目录地址
	 */
	public String getSource() {
		return source;
	}

	/**
	 * 目录中的书名（data/bookname，可以没有）
	 */
	public String getBookName() {
		return bookName;
	}

	/**
	 * 书籍的购买地址
	 */
	public String getPayUrl() {
		return payUrl;
	}

	private static Element first(Element parent, String tag) {
		NodeList list = parent.getElementsByTagName(tag);
		return list.getLength() > 0 ? (Element) list.item(0) : null;
	}

	private static String text(Element parent, String tag) {
		// Searches all descendants, not only direct children, so root/pageinfo/recordnum is found
		// from root. The first match wins.
		NodeList list = parent.getElementsByTagName(tag);
		if (list.getLength() == 0) {
			return null;
		}
		Node node = list.item(0);
		return node.getTextContent() == null ? null : node.getTextContent().trim();
	}

	private static int parseInt(String s, int def) {
		try {
			// A null or non-numeric text falls back to def.
			return Integer.parseInt(s);
		} catch (Exception e) {
			return def;
		}
	}
}
