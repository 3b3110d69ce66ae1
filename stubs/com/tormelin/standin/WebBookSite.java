// Stand-in for the web-book API (request.ashx, JSON; WebBookApi) and for the novel sites whose
// chapter pages the app scrapes (HtmlExtractor), served by BookServer under /webbook/. Two web
// books, each on two sites with their own page markup. getsiteconfigdata hands out the site data
// (each site's id and the pattern whose first group is the chapter text) in the form the app keeps
// and reads it: the JSON URL-encoded, then DES/CBC under the app's site-data key, as hex.
// getchapterlist lists a book's chapters on one site; changechaptersource lists the sites that
// carry a chapter; getbookinfo names a book. Chapter pages are UTF-8 with a byte-order mark, as HtmlExtractor detects it.
// /webbook/index.html lists the books with the store's web-book links (cd_bookreadchapter: the
// chapter page in WebViewBookActivity; cd_bookread: the book in the reader; cd_bookallsave: save
// the whole book), which a store web page (SuperWebViewClient) acts on.
package com.tormelin.standin;

import java.net.URLEncoder;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class WebBookSite {

	/** The key the app's web-book code reads the site data with */
	private static final String SITE_DATA_KEY = "CHANGEME";

	/** Sites: id, name shown in the source dialog, the chapter text's page markup */
	static final String[][] SITES = {
			{ "1", "书海阁", "<div id=\"content\">", "</div>" },
			{ "2", "墨香居", "<div class=\"txt\">", "</div>" } };

	/** Web books: id, name, then chapter names and texts (paragraphs split by "\n") in turn */
	static final String[][] BOOKS = {
			{ "5001", "云端小镇",
					"第一章 雾起", "清晨的雾从山谷里漫上来，小镇还没有醒。\n阿远推开木门，闻到了湿润的青草气味。",
					"第二章 来客", "午后来了一位背着画箱的旅人。\n他说自己要画下这座小镇的每一条巷子。",
					"第三章 灯火", "夜里家家点起了灯。\n旅人的画上，小镇像一只停在云端的船。" },
			{ "5002", "江上书",
					"第一章 渡口", "渡口的老船夫每天只摆渡三趟。\n第三趟总是等到太阳落山。",
					"第二章 信", "有人托他把一封信带到对岸。\n信封上只写着一个名字。" } };

	private final String base;

	/** base: "http://host:port/webbook" */
	WebBookSite(String base) {
		this.base = base;
	}

	/** The chapter id on a site: site 1 numbers a book's chapters 1.., site 2 from 100.. */
	private static long chapterId(String bookId, int site, int seri) {
		return Long.parseLong(bookId) * 1000 + (site == 1 ? seri : 100 + seri);
	}

	private static String[] book(String bookId) {
		for (String[] b : BOOKS) {
			if (b[0].equals(bookId)) {
				return b;
			}
		}
		return null;
	}

	private static int site(String siteId) {
		for (int i = 0; i < SITES.length; i++) {
			if (SITES[i][0].equals(siteId)) {
				return i + 1;
			}
		}
		return 0;
	}

	// ------------------------------------------------------------------ API (request.ashx)

	/** The JSON reply to one request.ashx call */
	String request(Map<String, String> p) throws Exception {
		String domain = p.get("domain");
		if ("getsiteconfigdata".equals(domain)) {
			return "{\"code\":0,\"result\":\"" + encodeSiteData() + "\"}";
		} else if ("getchapterlist".equals(domain)) {
			return chapterList(p.get("bookid"), p.get("siteid"));
		} else if ("changechaptersource".equals(domain)) {
			return sources(p.get("bookid"), p.get("mainchapterid"));
		} else if ("getbookinfo".equals(domain)) {
			String[] b = book(p.get("bookid"));
			return b == null || site(p.get("siteid")) == 0 ? "{\"code\":1,\"result\":null}"
					: "{\"code\":0,\"result\":{\"bookid\":" + quote(b[0]) + ",\"bookname\":" + quote(b[1]) + "}}";
		}
		return "{\"code\":1,\"result\":null}";
	}

	private String encodeSiteData() throws Exception {
		StringBuilder json = new StringBuilder("{\"sitedatas\":[");
		for (int i = 0; i < SITES.length; i++) {
			json.append(i > 0 ? "," : "").append("{\"siteid\":\"").append(SITES[i][0])
					.append("\",\"regexList\":[").append(quote(SITES[i][2] + "(.*?)" + SITES[i][3])).append("]}");
		}
		json.append("]}");
		byte[] key = SITE_DATA_KEY.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
				new IvParameterSpec(key));
		byte[] bytes = cipher.doFinal(URLEncoder.encode(json.toString(), "utf-8").getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	private String chapterList(String bookId, String siteId) {
		String[] b = book(bookId);
		int site = site(siteId);
		if (b == null || site == 0) {
			return "{\"code\":0,\"result\":[]}";
		}
		StringBuilder json = new StringBuilder("{\"code\":0,\"result\":[");
		for (int seri = 1; seri <= (b.length - 2) / 2; seri++) {
			long id = chapterId(bookId, site, seri);
			json.append(seri > 1 ? "," : "").append("{\"id\":").append(id).append(",\"url\":")
					.append(quote(pageUrl(siteId, bookId, id))).append(",\"mainchapterid\":\"")
					.append(chapterId(bookId, 1, seri)).append("\",\"seri_number\":").append(seri)
					.append(",\"name\":").append(quote(b[2 * seri])).append(",\"source\":")
					.append(quote(SITES[site - 1][1])).append("}");
		}
		return json.append("]}").toString();
	}

	/** Every site carries every chapter; mainchapterid is the chapter's id on site 1 */
	private String sources(String bookId, String mainChapterId) {
		String[] b = book(bookId);
		long main = mainChapterId == null ? -1 : Long.parseLong(mainChapterId.trim());
		int seri = b == null ? 0 : (int) (main - Long.parseLong(bookId) * 1000);
		if (b == null || seri < 1 || seri > (b.length - 2) / 2) {
			return "{\"code\":0,\"result\":[]}";
		}
		StringBuilder json = new StringBuilder("{\"code\":0,\"result\":[");
		for (int i = 0; i < SITES.length; i++) {
			long id = chapterId(bookId, i + 1, seri);
			json.append(i > 0 ? "," : "").append("{\"showsource\":").append(quote(SITES[i][1]))
					.append(",\"siteid\":").append(quote(SITES[i][0])).append(",\"source\":")
					.append(quote(pageUrl(SITES[i][0], bookId, id))).append(",\"id\":").append(id)
					.append(",\"mainchapterid\":").append(main).append("}");
		}
		return json.append("]}").toString();
	}

	private String pageUrl(String siteId, String bookId, long chapterId) {
		return base + "/site/" + siteId + "/" + bookId + "/" + chapterId + ".html";
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	// ------------------------------------------------------------------ pages

	/** /webbook/index.html */
	String index() {
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>网络书</title></head><body>\n");
		for (String[] b : BOOKS) {
			long first = chapterId(b[0], 1, 1);
			html.append("<p>").append(b[1]).append(" <a href=\"").append(base).append("/cd_bookreadchapter(1,")
					.append(b[0]).append(",").append(first).append(",1,").append(first).append(",")
					.append(pageUrl("1", b[0], first)).append(")\">网页阅读</a> <a href=\"").append(base)
					.append("/cd_bookread(1,").append(b[0]).append(")\">阅读</a> <a href=\"").append(base)
					.append("/cd_bookallsave(1,").append(b[0]).append(")\">全本缓存</a></p>\n");
		}
		return html.append("</body></html>\n").toString();
	}

	/** The page at /webbook/site/<site>/<book>/<chapter>.html; null when there is none */
	String page(String path) {
		String[] parts = path.split("/");
		if (parts.length != 3 || !parts[2].endsWith(".html")) {
			return null;
		}
		String[] b = book(parts[1]);
		int site = site(parts[0]);
		if (b == null || site == 0) {
			return null;
		}
		for (int seri = 1; seri <= (b.length - 2) / 2; seri++) {
			if ((chapterId(b[0], site, seri) + ".html").equals(parts[2])) {
				String[] s = SITES[site - 1];
				return "\ufeff<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"
						+ "<title>" + b[2 * seri] + " - " + b[1] + "</title></head>\n<body>\n<div class=\"nav\">"
						+ s[1] + " &gt; " + b[1] + "</div>\n<h1>" + b[2 * seri] + "</h1>\n" + s[2]
						+ b[2 * seri + 1].replace("\n", "<br/><br/>") + s[3] + "\n<div class=\"footer\">"
						+ s[1] + "</div>\n</body></html>\n";
			}
		}
		return null;
	}
}
