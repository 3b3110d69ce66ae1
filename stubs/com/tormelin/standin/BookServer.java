// Stand-in for the app's book server (the store, account and download hosts that NetWriter and the
// style pages name). A local HTTP server on 127.0.0.1 (port chosen at start) that answers the app's
// ActionID requests in the binary protocol (ProtocolWriter), the online-reading index (XML) and the
// chapter, cover and file downloads, from the data set in BookServerData.
// start() points the code's host names at it through the app's host redirect
// (AppConstants.hostRedirectMap, which NetWriter.replaceUrlHost reads while no online config
// "api_url_host" is set). An account's bought-chapter list is empty and its balance is
// BookServerData.BALANCE (no coins) unless setBoughtChapters or setBalance is called; a purchase
// (20002) is paid from those coins (one the account owns already is answered without charging),
// and refused (unpaid) when they do not cover the price; the sign-in counts the machine's date
// unless setDate is called. Under /webbook/ it is also the
// web-book API and the novel sites (WebBookSite), named to the app as the 10011 fetchUrl; at
// /sns/oauth2/access_token it answers the WeChat sign-in's token request (the WeChat SDK stand-in
// issues the codes); at /feedback it keeps the feedback SDK stand-in's messages. An account signed
// up through a third party (LoginType other than 0) is bound to the device (guid): the device's
// next default login signs in to it (a later one, as after a sign-out, is a guest's).
package com.tormelin.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tormelin.AppConstants;
import com.tormelin.signature.RequestSigner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class BookServer {

	/** Result codes */
	public static final int OK = 10000;
	public static final int NEED_LOGIN = 10003;
	/** Not enough coins: the purchase is refused */
	public static final int UNPAID = -14;

	/** The host names the code names (NetWriter's default URL and AppConstants.hostRedirectMap) */
	private static final String DEFAULT_HOST = "api.bookapp.example";

	/** 1x1 PNG for previews and other pictures */
	private static final byte[] PNG = {
			(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R', 0, 0, 0, 1, 0, 0, 0, 1, 8, 6,
			0, 0, 0, 31, 21, (byte) 0xc4, (byte) 0x89, 0, 0, 0, 13, 'I', 'D', 'A', 'T', 120, (byte) 0x9c, 99, 96,
			96, 96, (byte) 0xf8, 15, 0, 1, 4, 1, 0, 95, (byte) 0xe5, (byte) 0xc3, 75, 0, 0, 0, 0, 'I', 'E', 'N',
			'D', (byte) 0xae, 'B', 96, (byte) 0x82 };

	private static BookServer running;

	private final HttpServer server;
	/** sid -> account ("" for a guest) */
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	/** account -> password ("enc:" + encrypted form for accounts registered through the app) */
	private final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
	/** account -> book id -> the chapters it bought (20005; charged chapter files are sent only to it) */
	private final Map<String, Map<String, List<Long>>> boughtChapters = new ConcurrentHashMap<String, Map<String, List<Long>>>();
	/** account -> {coins, gift money, monthly tickets} */
	private final Map<String, int[]> balances = new ConcurrentHashMap<String, int[]>();
	/** account -> the days it signed in (30020), "yyyy-MM-dd" */
	private final Map<String, java.util.Set<String>> signDays = new ConcurrentHashMap<String, java.util.Set<String>>();
	/** account (a guest: its device's MacToken) + "/" + book id -> "1" when chapter updates are pushed (70006) */
	private final Map<String, String> pushes = new ConcurrentHashMap<String, String>();
	/** account -> its picture as the profile editor posted it (30011) */
	private final Map<String, byte[]> avatars = new ConcurrentHashMap<String, byte[]>();
	/** The session of the last action request: file downloads carry none, they come from the device it is signed in on */
	private volatile String deviceSid = "";
	/** The server's date as setDate set it, or null */
	private volatile String date;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private int nextAccount = 80000001;
	/** guid -> account signed up through a third party */
	private final Map<String, String> boundAccounts = new ConcurrentHashMap<String, String>();
	/** account -> {nickname, gender, mail} as the profile editor and mail binding saved them (30011) */
	private final Map<String, String[]> profiles = new ConcurrentHashMap<String, String[]>();
	/** private messages accepted (41000): {from account, to user id, text} */
	private final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());
	/** feedback messages accepted (/feedback, from the feedback SDK stand-in) */
	private final List<String> feedback = Collections.synchronizedList(new ArrayList<String>());
	private final WebBookSite webBook;
	private final Comments comments = new Comments();
	private final java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
	private final List<String> heldRanges = Collections.synchronizedList(new ArrayList<String>());

	/** The one WeChat user of the WeChat SDK stand-in */
	private static final String WECHAT_OPENID = "oStandInWeChatUser01";

	private BookServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} catch (RuntimeException e) {
					e.printStackTrace();
					send(exchange, 500, "text/plain", new byte[0]);
				}
			}
		});
		server.setExecutor(Executors.newFixedThreadPool(4));
		webBook = new WebBookSite(getWebBookUrl());
		accounts.put(BookServerData.ACCOUNT[0], BookServerData.ACCOUNT[1]);
	}

	/** Starts the server and redirects the code's host names to it. */
	public static synchronized BookServer start() throws IOException {
		if (running != null) {
			running.stop();
		}
		BookServer s = new BookServer();
		s.server.start();
		s.redirectHosts();
		com.tormelin.webbook.WebBookApi.baseUrl = s.getWebBookUrl();
		running = s;
		return s;
	}

	/**
	 * Stops the server. The host redirect keeps pointing at the stopped local address, so that
	 * requests made afterwards fail here instead of going to the hosts the code names.
	 */
	public synchronized void stop() {
		server.stop(0);
		if (running == this) {
			running = null;
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** "127.0.0.1:port" */
	public String getAddress() {
		return "127.0.0.1:" + getPort();
	}

	/** The web-book API base (what the 10011 fetchUrl names) */
	public String getWebBookUrl() {
		return "http://" + getAddress() + "/webbook";
	}

	private void redirectHosts() {
		synchronized (AppConstants.hostRedirectMap) {
			for (String host : new ArrayList<String>(AppConstants.hostRedirectMap.keySet())) {
				AppConstants.hostRedirectMap.put(host, getAddress());
			}
			AppConstants.hostRedirectMap.put(DEFAULT_HOST, getAddress());
			// the WeChat token address (https in the code): scheme and host both replaced
			AppConstants.hostRedirectMap.put("https://api.weixin.qq.com", "http://" + getAddress());
		}
	}

	/** Sets the chapters the server reports as bought (20005) by an account for a book. */
	public void setBoughtChapters(String account, String bookId, long... chapterIds) {
		List<Long> ids = new ArrayList<Long>();
		for (long id : chapterIds) {
			ids.add(id);
		}
		boughtChapters.putIfAbsent(account, new ConcurrentHashMap<String, List<Long>>());
		boughtChapters.get(account).put(bookId, ids);
	}

	/** Sets the server's date ("yyyy-MM-dd"; null for the machine's), which the daily sign-in counts. */
	public void setDate(String day) {
		date = day;
	}

	/** Sets an account's coins, gift money and monthly tickets. */
	public void setBalance(String account, int coins, int giftMoney, int tickets) {
		balances.put(account, new int[] { coins, giftMoney, tickets });
	}

	/** The private messages accepted so far: {from account, to user id, text} */
	public List<String[]> getMessages() {
		synchronized (messages) {
			return new ArrayList<String[]>(messages);
		}
	}

	/** The feedback messages accepted so far */
	public List<String> getFeedback() {
		synchronized (feedback) {
			return new ArrayList<String>(feedback);
		}
	}

	/** The request lines seen so far ("path?query") */
	public List<String> getRequests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	// ------------------------------------------------------------------ HTTP

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		requests.add(path + (query != null ? "?" + query : ""));
		Map<String, String> params = parse(query);
		if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
			String body = new String(readAll(exchange.getRequestBody()), "ISO-8859-1");
			params.putAll(parse(new String(body.getBytes("ISO-8859-1"), "UTF-8")));
			java.util.regex.Matcher img = java.util.regex.Pattern.compile("(?:^|&)img=([^&]*)").matcher(body);
			if (img.find()) {
				// a posted picture (30011): its bytes, one character each
				params.put("img", URLDecoder.decode(img.group(1), "ISO-8859-1"));
			}
		}
		String lower = path.toLowerCase();
		if (lower.endsWith("/api.aspx") || lower.endsWith("/api.ashx")) {
			send(exchange, 200, "application/octet-stream", action(params));
		} else if (lower.equals("/feedback")) {
			feedback.add(params.get("content"));
			send(exchange, 200, "text/plain", new byte[0]);
		} else if (lower.startsWith("/ndb/index")) {
			BookServerData.Book book = BookServerData.book(params.get("id"));
			BookServerData.Magazine magazine = BookServerData.MAGAZINES.get(params.get("id"));
			if (book != null) {
				send(exchange, 200, "text/xml; charset=utf-8", BookServerData.index(book,
						number(first(params, "pagesize"), 0), number(first(params, "pageindex"), 1)).getBytes("UTF-8"));
			} else if (magazine != null) {
				send(exchange, 200, "text/xml; charset=utf-8", BookServerData.index(magazine).getBytes("UTF-8"));
			} else if (BookServerData.COMICS.containsKey(params.get("id"))) {
				send(exchange, 200, "text/xml; charset=utf-8",
						BookServerData.index(BookServerData.COMICS.get(params.get("id"))).getBytes("UTF-8"));
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		} else if (lower.matches("/files/books/[0-9]+\\.txt")) {
			// a whole free book (/files/books/<id>.txt), as "add to shelf" downloads it
			BookServerData.Book book = BookServerData.book(path.substring(13, path.length() - 4));
			if (book == null || book.price > 0) {
				send(exchange, 404, "text/plain", new byte[0]);
			} else {
				send(exchange, 200, "text/plain; charset=utf-8", book.wholeText().getBytes("UTF-8"));
			}
		} else if (lower.startsWith("/files/books/")) {
			// /files/books/<id>/<chapter>.txt, or .gif (a picture drawn from its text) or .zip (its text zipped) as the chapter list's type tells
			String[] parts = path.substring("/files/books/".length()).split("/");
			BookServerData.Book book = parts.length == 2 ? BookServerData.book(parts[0]) : null;
			int chapter = parts.length == 2 ? number(parts[1].replaceAll("\\.[a-z]+$", ""), -1) : -1;
			if (book == null || chapter < 0 || chapter >= book.chapterTexts.size() || !parts[1].equals(book.file(chapter))) {
				send(exchange, 404, "text/plain", new byte[0]);
			} else if (book.price > 0 && chapter > 0 && !bought(sessions.get(deviceSid), book.id, chapter)) {
				// a charged chapter (as the index marks them) of a book the session's account has not bought
				send(exchange, 403, "text/plain", new byte[0]);
			} else {
				String text = book.chapterNames.get(chapter) + "\n\n" + book.chapterTexts.get(chapter) + "\n";
				int type = book.type(chapter);
				send(exchange, 200, type == 2 ? "image/gif" : type == 1 ? "application/zip" : "text/plain; charset=utf-8",
						type == 2 ? stripPicture(600, 2000, book.chapterTexts.get(chapter), "gif")
								: type == 1 ? zip(chapter + ".txt", text.getBytes("UTF-8")) : text.getBytes("UTF-8"));
			}
		} else if (lower.startsWith("/files/held/")) {
			// /files/held/<bytes>.txt: letters, the second half sent only after releaseHeld(); a Range request gets the rest (206)
			sendHeld(exchange, number(path.substring("/files/held/".length()).replace(".txt", ""), 0));
		} else if (lower.startsWith("/files/plugins/") && lower.endsWith(".zip")) {
			// a plug-in package (/files/plugins/<name>.zip): a zip holding the plug-in's library
			String name = path.substring("/files/plugins/".length(), path.length() - ".zip".length());
			send(exchange, 200, "application/zip", pluginZip(name));
		} else if (lower.startsWith("/files/fonts/") && lower.endsWith(".zip")) {
			// a font package (/files/fonts/<id>.zip): a zip holding <font name>.ttf
			byte[] zip = fontZip(path.substring("/files/fonts/".length(), path.length() - ".zip".length()));
			send(exchange, zip == null ? 404 : 200, "application/zip", zip == null ? new byte[0] : zip);
		} else if (lower.startsWith("/files/mags/") && lower.endsWith(".ndp")) {
			// a magazine page file (/files/mags/<id>/<n>.ndp): an NDB magazine of the pages from page n on
			String[] parts = path.substring("/files/mags/".length()).split("/");
			BookServerData.Magazine magazine = BookServerData.MAGAZINES.get(parts[0]);
			if (magazine == null || magazine.price > 0
					&& !bought(sessions.get(deviceSid), magazine.id, number(parts[parts.length - 1].replace(".ndp", ""), -1))) {
				send(exchange, magazine == null ? 404 : 403, "text/plain", new byte[0]);
			} else {
				int page = number(parts[parts.length - 1].replace(".ndp", ""), 0);
				send(exchange, 200, "application/octet-stream", NdbPageFile.magazine(magazine.name, page,
						Math.max(1, magazine.pages.length - page), PNG));
			}
		} else if (lower.startsWith("/files/comics/") && lower.endsWith(".jpg")) {
			// a comic chapter (/files/comics/<id>/<n>.jpg): one long picture of ink strips drawn from the chapter's name
			String[] parts = path.substring("/files/comics/".length()).split("/");
			BookServerData.Comic comic = BookServerData.COMICS.get(parts[0]);
			int chapter = parts.length == 2 ? number(parts[1].replace(".jpg", ""), -1) : -1;
			if (comic == null || chapter < 0 || chapter >= comic.chapters.length) {
				send(exchange, 404, "text/plain", new byte[0]);
			} else {
				send(exchange, 200, "image/png", stripPicture(600, 2000, comic.chapters[chapter], "png"));
			}
		} else if (lower.startsWith("/files/")) {
			// other files: a small body naming them
			send(exchange, 200, "application/octet-stream", ("stand-in file " + path + "\n").getBytes("UTF-8"));
		} else if (lower.equals("/webbook/request.ashx")) {
			try {
				send(exchange, 200, "application/json; charset=utf-8", webBook.request(params).getBytes("UTF-8"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		} else if (lower.equals("/webbook/") || lower.equals("/webbook/index.html")) {
			send(exchange, 200, "text/html; charset=utf-8", webBook.index().getBytes("UTF-8"));
		} else if (lower.startsWith("/webbook/site/")) {
			String page = webBook.page(path.substring("/webbook/site/".length()));
			if (page == null) {
				send(exchange, 404, "text/plain", new byte[0]);
			} else {
				send(exchange, 200, "text/html", page.getBytes("UTF-8"));
			}
		} else if (lower.equals("/sns/oauth2/access_token")) {
			String code = first(params, "code");
			String body = code.length() == 0 ? "{\"errcode\":40029,\"errmsg\":\"invalid code\"}"
					: "{\"access_token\":\"" + UUID.randomUUID().toString().replace("-", "")
							+ "\",\"expires_in\":7200,\"openid\":\"" + WECHAT_OPENID + "\",\"scope\":\"snsapi_userinfo\"}";
			send(exchange, 200, "application/json; charset=utf-8", body.getBytes("UTF-8"));
		} else if (lower.startsWith("/img/avatar/") && avatars.containsKey(path.substring(12, path.length() - 4))) {
			// an account's picture (/img/avatar/<account>.jpg) as it was posted
			send(exchange, 200, "image/jpeg", avatars.get(path.substring(12, path.length() - 4)));
		} else if (lower.startsWith("/img/cover_")) {
			send(exchange, 200, "image/png", coverPicture(path.substring(11, path.length() - 4)));
		} else if (lower.startsWith("/img/")) {
			send(exchange, 200, "image/png", PNG);
		} else {
			send(exchange, 404, "text/plain", new byte[0]);
		}
	}

	/** Sends a held file from the asked offset; the download waits halfway (at most 5 s) until releaseHeld(). */
	private void sendHeld(HttpExchange exchange, int length) throws IOException {
		String range = exchange.getRequestHeaders().getFirst("Range");
		int from = range != null && range.startsWith("bytes=") ? number(range.substring(6, range.indexOf('-')), 0) : 0;
		heldRanges.add(range);
		byte[] body = new byte[length];
		for (int i = 0; i < length; i++) {
			body[i] = (byte) ('a' + i % 26);
		}
		exchange.getResponseHeaders().set("Content-Type", "text/plain");
		exchange.sendResponseHeaders(from > 0 ? 206 : 200, length - from);
		OutputStream out = exchange.getResponseBody();
		int half = Math.max(from, length / 2);
		out.write(body, from, half - from);
		out.flush();
		try {
			held.await(5, java.util.concurrent.TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		out.write(body, half, length - half);
		out.close();
	}

	/** Lets the held downloads (/files/held/) send their second half. */
	public void releaseHeld() {
		held.countDown();
	}

	/** The Range header of each held download request (null for none) */
	public List<String> getHeldRanges() {
		return new ArrayList<String>(heldRanges);
	}

	/** A zip with one entry, <font name>.ttf: a copy of a TrueType font of this machine (/usr/share/fonts); null if none */
	private static byte[] fontZip(String id) throws IOException {
		String[] font = BookServerData.font(id);
		File ttf = font == null ? null : firstTtf(new File("/usr/share/fonts"));
		if (ttf == null) {
			return null;
		}
		return zip(font[1] + ".ttf", java.nio.file.Files.readAllBytes(ttf.toPath()));
	}

	/** A zip with one entry */
	private static byte[] zip(String name, byte[] body) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// entry names in GBK, as the app reads them (IndexedArchive)
		java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes, java.nio.charset.Charset.forName("GBK"));
		zip.putNextEntry(new java.util.zip.ZipEntry(name));
		zip.write(body);
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}

	private static File firstTtf(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return null;
		}
		java.util.Arrays.sort(files);
		for (File f : files) {
			File found = f.isDirectory() ? firstTtf(f) : f.getName().toLowerCase().endsWith(".ttf") ? f : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A white picture with a black strip every 100 pixels, as long as a character of text sets, in the format (png, gif) */
	private static byte[] stripPicture(int width, int height, String text, String format) throws IOException {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height,
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int end = 40 + text.charAt(y / 100 % text.length()) % (width - 60);
				image.setRGB(x, y, y % 100 >= 30 && y % 100 < 70 && x >= 20 && x < end ? 0 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, format, bytes);
		return bytes.toByteArray();
	}

	/** A book's cover: one plain colour computed from its id, as PNG */
	private static byte[] coverPicture(String id) throws IOException {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(60, 80,
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[60 * 80];
		java.util.Arrays.fill(pixels, java.awt.Color.HSBtoRGB((float) (id.hashCode() * 0.618034 % 1), 0.6f, 0.8f));
		image.setRGB(0, 0, 60, 80, pixels, 0, 60);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}

	/** A zip with one entry, the library lib<name>.so of a plug-in */
	private static byte[] pluginZip(String name) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
		zip.putNextEntry(new java.util.zip.ZipEntry(System.mapLibraryName(name)));
		zip.write(("stand-in library " + name + "\n").getBytes("UTF-8"));
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Query parameters; names are kept as sent, and also stored lower-cased */
	private static Map<String, String> parse(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query == null || query.length() == 0) {
			return params;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (Exception e) {
				// keep the raw value
			}
			params.put(key, value);
			params.put(key.toLowerCase(), value);
		}
		return params;
	}

	private static int number(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	// ------------------------------------------------------------------ actions

	private byte[] action(Map<String, String> p) {
		int act = number(first(p, "actionid", "act", "qt"), 0);
		String sid = p.containsKey("sid") ? p.get("sid") : "";
		String account = sessions.get(sid);
		boolean loggedIn = account != null && account.length() > 0;
		deviceSid = sid;
		switch (act) {
		case 10011:
			return Replies.zoneConfig(sid, getWebBookUrl());
		case 10012: {
			// the main screen's topics (TopicQuickResponse: title, link, picture), one per book; no ads
			List<BookServerData.Book> books = new ArrayList<BookServerData.Book>(BookServerData.BOOKS.values());
			return new ProtocolWriter(OK, "", act, sid).writeList(books, new ProtocolWriter.Item<BookServerData.Book>() {
				public void write(ProtocolWriter w, BookServerData.Book b) {
					w.writeString(b.name).writeString(b.detailHref()).writeString(b.cover());
				}
			}).writeInt(0).toBytes();
		}
		case 30001:
			// a book's comments (the book page's comment entry)
			p.put("pageid", "comment");
			// fall through
		case 8001: {
			if (loggedIn && "forms".equals(p.get("pageid"))) {
				// the sign-in form shows the days the account signed in this month
				return Replies.page8001(act, sid, titleOf(p), BookServerData.page("forms", null, signedDays(account), 0), null);
			}
			if (!p.containsKey("pageid") && p.containsKey("id")) {
				// a book's page asked for by its id (the reader's sidebar)
				p.put("pageid", "book");
				p.put("bookid", p.get("id"));
			}
			List<Portal.Form> forms = "comment".equals(p.get("pageid")) ? comments.page(p.get("bookid"), account)
					: BookServerData.page(p.get("pageid"), p.get("bookid"), 0, comments.count(p.get("bookid")));
			if (forms == null) {
				return new ProtocolWriter(-1, "页面不存在", act, sid).toBytes();
			}
			byte[] data = "comment".equals(p.get("pageid")) ? comments.bar9002(sid, p.get("bookid"), account) : null;
			return Replies.page8001(act, sid, titleOf(p), forms, data);
		}
		case 1010:
			// About's update check: the newest release (version code 41) when the asking app's "ver" is older
			return new ProtocolWriter(OK, "", act, sid).writeString(number(p.get("ver"), 0) < 41
					? BookServerData.HOST + "/files/app/reader-41.apk" : "").toBytes();
		case 9002:
			return comments.bar9002(sid, p.get("bookid"), account);
		case 5003:
			return Replies.page8001(act, sid, "搜索", BookServerData.search(p.get("keyword")), null);
		case 40013:
			// the monthly-ticket screen's info (Response_40013): the account's tickets
			if (!loggedIn) {
				return new ProtocolWriter(NEED_LOGIN, "请先登录", act, sid).toBytes();
			}
			return new ProtocolWriter(OK, "", act, sid).writeString("本月还有" + balance(account)[2] + "张月票").toBytes();
		case 40012: {
			// a monthly-ticket vote (type 0: one ticket, 1: all of them) spent from the account's tickets
			if (!loggedIn) {
				return new ProtocolWriter(NEED_LOGIN, "请先登录", act, sid).toBytes();
			}
			int[] balance = balance(account);
			synchronized (balance) {
				int tickets = "1".equals(first(p, "type")) ? balance[2] : 1;
				if (tickets <= 0 || tickets > balance[2]) {
					return new ProtocolWriter(-1, "月票不足", act, sid).toBytes();
				}
				balance[2] -= tickets;
				return Replies.userDo7001(act, sid, balance[2], new ArrayList<Portal.Form>());
			}
		}
		case 7001:
		case 30002:
		case 30003:
			if (!loggedIn) {
				return new ProtocolWriter(NEED_LOGIN, "请先登录", act, sid).toBytes();
			}
			int done = comments.act(act, account, p);
			if (done >= 0) {
				return Replies.userDo7001(act, sid, done, comments.answer(p));
			}
			return Replies.userDo7001(act, sid);
		case 13008:
			// the comment popup's up-vote (sent as the page gives it, unsigned): the new number of up-votes
			int upVotes = comments.upVote(first(p, "commentid"), 1, loggedIn ? account : null);
			if (upVotes < 0) {
				return new ProtocolWriter(-1, "评论不存在", act, sid).toBytes();
			}
			return new ProtocolWriter(OK, "", act, sid).writeInt(upVotes).toBytes();
		case 6009:
			return Replies.shelf6009(sid, p.get("bookids"));
		case 1009:
			// the sign-in page's recommended books: the same list, its pages counted from 1
		case 1008: {
			// "guess you like" (GuessYouLikeResponse: id, name, author, cover, intro, read link, type): page pageindex
			// (from 0) of pagesize books, leaving out the books read (bookids)
			List<BookServerData.Book> books = new ArrayList<BookServerData.Book>(BookServerData.BOOKS.values());
			for (String id : first(p, "bookids").split(",")) {
				books.remove(BookServerData.book(id.trim()));
			}
			int size = number(first(p, "pagesize"), books.size());
			int from = (number(first(p, "pageindex"), 0) - (act == 1009 ? 1 : 0)) * size;
			books = books.subList(Math.min(from, books.size()), Math.min(from + size, books.size()));
			return new ProtocolWriter(OK, "", act, sid).writeList(books, new ProtocolWriter.Item<BookServerData.Book>() {
				public void write(ProtocolWriter w, BookServerData.Book b) {
					w.writeString(b.id).writeString(b.name).writeString(b.author).writeString(b.cover())
							.writeString(b.intro).writeString(b.readHref()).writeString("小说");
				}
			}).toBytes();
		}
		case 1002:
			return login(p);
		case 1003:
			return register(p);
		case 1004:
			return requestId();
		case 40010:
			// the reward screen's info (Response_40010): book, reader, coins, six amounts with the tickets they give
			if (!loggedIn) {
				return new ProtocolWriter(NEED_LOGIN, "请先登录", act, sid).toBytes();
			}
			ProtocolWriter info = new ProtocolWriter(OK, "", act, sid).writeString(titleOf(p)).writeString(account)
					.writeString(user(account)[3]).writeInt(balance(account)[0]);
			return info.writeList(java.util.Arrays.asList(20, 50, 100, 200, 500, 1000), new ProtocolWriter.Item<Integer>() {
				public void write(ProtocolWriter w, Integer coins) {
					w.writeInt(coins).writeInt(coins / 100);
				}
			}).toBytes();
		case 20007:
			// a free font (price 0) is given away: its download link
			if (loggedIn && BookServerData.font(first(p, "fontid")) != null && "0".equals(BookServerData.font(first(p, "fontid"))[4])) {
				return new ProtocolWriter(OK, "", act, sid).writeString(BookServerData.font(first(p, "fontid"))[3]).toBytes();
			}
			// fall through
		case 20002:
		case 20003:
			if (!loggedIn) {
				return new ProtocolWriter(NEED_LOGIN, "请先登录", act, sid).toBytes();
			}
			if (act == 20002 && BookServerData.book(first(p, "bookid")) != null) {
				BookServerData.Book book = BookServerData.book(first(p, "bookid"));
				return buy(sid, account, book.id, book.price, book.chapterNames.size());
			}
			if (act == 20002 && BookServerData.MAGAZINES.containsKey(first(p, "bookid"))) {
				BookServerData.Magazine magazine = BookServerData.MAGAZINES.get(first(p, "bookid"));
				return buy(sid, account, magazine.id, magazine.price, magazine.pages.length);
			}
			return new ProtocolWriter(UNPAID, "余额不足，请先充值", act, sid).toBytes();
		case 40006: {
			// a reward (RewardNum coins, each 100 giving a monthly ticket, as 40010 offers them) paid from the account's coins
			if (!loggedIn) {
				return new ProtocolWriter(NEED_LOGIN, "请先登录", act, sid).toBytes();
			}
			int coins = number(first(p, "rewardnum"), 0);
			int[] balance = balance(account);
			synchronized (balance) {
				if (coins <= 0 || coins > balance[0]) {
					return new ProtocolWriter(UNPAID, "余额不足，请先充值", act, sid).toBytes();
				}
				balance[0] -= coins;
				balance[2] += coins / 100;
			}
			return new ProtocolWriter(OK, "", act, sid).writeString("打赏成功").toBytes();
		}
		case 20004:
			return Replies.batchCheck(sid, loggedIn);
		case 20005:
			return bought(sid, account, p.get("bookid"));
		case 20008:
			return Replies.fonts(sid);
		case 30010:
			return loggedIn ? Replies.userInfo(sid, account, user(account), balance(account))
					: Replies.userInfo(sid, account, null, null);
		case 30011: {
			// the profile editor's save: nickname (nkname), gender (sexy), picture (img, posted) and the mail
			// binding's mail (email), each kept unless sent
			if (!loggedIn) {
				return new ProtocolWriter(NEED_LOGIN, "请先登录", act, sid).toBytes();
			}
			String[] old = user(account);
			profiles.put(account, new String[] { p.containsKey("nkname") ? p.get("nkname") : old[0],
					p.containsKey("sexy") ? p.get("sexy") : old[1], p.containsKey("email") ? p.get("email") : old[2] });
			if (p.containsKey("img")) {
				avatars.put(account, latin1(p.get("img")));
			}
			return new ProtocolWriter(OK, "", act, sid).toBytes();
		}
		case 1005:
			return resetPassword(p, sid, account);
		case 30020: {
			// the daily sign-in: today counted once for the account
			if (!loggedIn) {
				return new ProtocolWriter(NEED_LOGIN, "请先登录", act, sid).toBytes();
			}
			signDays.putIfAbsent(account, Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>()));
			boolean first = signDays.get(account).add(today());
			return new ProtocolWriter(first ? OK : 10001, (first ? "签到成功，" : "今天已签到，") + "本月已累计签到"
					+ signedDays(account) + "天", act, sid).toBytes();
		}
		case 70006: {
			// chapter-update push of books (BookIDS) turned on (StateType 1) or off, kept for the account (a guest: its device)
			String owner = loggedIn ? account : "mac:" + first(p, "mactoken");
			String[] bookIds = first(p, "bookids").split(",");
			for (String bookId : bookIds) {
				pushes.put(owner + "/" + bookId.trim(), "1".equals(first(p, "statetype")) ? "1" : "0");
			}
			return new ProtocolWriter(OK, "1".equals(pushes.get(owner + "/" + bookIds[0].trim())) ? "已开启更新提醒"
					: "已关闭更新提醒", act, sid).toBytes();
		}
		case 41000:
			// a private message to another user
			if (!loggedIn) {
				return new ProtocolWriter(NEED_LOGIN, "请先登录", act, sid).toBytes();
			}
			if (first(p, "touserid").length() == 0 || first(p, "message").length() == 0) {
				return new ProtocolWriter(-1, "消息为空", act, sid).toBytes();
			}
			messages.add(new String[] { account, first(p, "touserid"), first(p, "message") });
			return new ProtocolWriter(OK, "", act, sid).toBytes();
		case 50002:
			return Replies.plugins(act, sid, p.get("type"));
		case 50003:
			return Replies.typefaces(act, sid);
		case 50001:
			return Replies.plugins(act, sid);
		default:
			// reports and toggles (1001, 3007, 3008, 10006, 41003 ...): accepted
			return new ProtocolWriter(OK, "", act, sid).toBytes();
		}
	}

	private static String first(Map<String, String> p, String... keys) {
		for (String k : keys) {
			if (p.containsKey(k)) {
				return p.get(k);
			}
		}
		return "";
	}

	private static String titleOf(Map<String, String> p) {
		BookServerData.Book b = BookServerData.book(p.get("bookid"));
		if (b != null) {
			return b.name;
		}
		for (String[] tab : BookServerData.TABS) {
			if (tab[1].endsWith("pageid=" + p.get("pageid"))) {
				return tab[0];
			}
		}
		return "书城";
	}

	/** 20005 (GetBuyChaptersInfoResponse.read): what the session's account bought; none for a guest */
	private byte[] bought(String sid, String account, String bookId) {
		ProtocolWriter w = new ProtocolWriter(OK, "", 20005, sid);
		List<Long> ids = account != null && bookId != null && boughtChapters.containsKey(account)
				? boughtChapters.get(account).get(bookId) : null;
		if (ids == null) {
			ids = new ArrayList<Long>();
		}
		w.writeInt(ids.size());
		for (Long id : ids) {
			w.writeInt64(id);
		}
		return w.toBytes();
	}

	/**
	 * 20002 (BuyResponse.read): a whole book (its chapters) or magazine issue (its page files) bought
	 * with the account's coins when they cover its price, else refused
	 */
	private byte[] buy(String sid, String account, String id, int price, int chapterCount) {
		int[] balance = balance(account);
		synchronized (balance) {
			if (bought(account, id, chapterCount - 1)) {
				// the account owns it already (a purchase records every chapter): answered, not charged again
				return new ProtocolWriter(OK, "已购买", 20002, sid).writeInt(0).writeString("").toBytes();
			}
			if (price > balance[0]) {
				return new ProtocolWriter(UNPAID, "余额不足，请先充值", 20002, sid).toBytes();
			}
			balance[0] -= price;
		}
		long[] chapters = new long[chapterCount];
		for (int i = 0; i < chapters.length; i++) {
			chapters[i] = i;
		}
		setBoughtChapters(account, id, chapters);
		return new ProtocolWriter(OK, "购买成功", 20002, sid).writeInt(0).writeString("").toBytes();
	}

	/** Whether the account (null for none) bought the chapter (or magazine page file) of a book */
	private boolean bought(String account, String bookId, long chapter) {
		return account != null && boughtChapters.containsKey(account) && boughtChapters.get(account).containsKey(bookId)
				&& boughtChapters.get(account).get(bookId).contains(chapter);
	}

	/** The account's {coins, gift money, monthly tickets}, BookServerData.BALANCE to start with */
	private int[] balance(String account) {
		balances.putIfAbsent(account, BookServerData.BALANCE.clone());
		return balances.get(account);
	}

	/** The account's {nickname, gender, mail, picture URL}: as saved (30011), else its name, 0, none and the common picture */
	private String[] user(String account) {
		String[] saved = profiles.containsKey(account) ? profiles.get(account) : new String[] { account, "0", "" };
		return new String[] { saved[0], saved[1], saved[2], BookServerData.HOST
				+ (avatars.containsKey(account) ? "/img/avatar/" + account + ".jpg" : "/img/avatar.png") };
	}

	/** Today, "yyyy-MM-dd": as set, else by the machine's clock */
	private String today() {
		return date != null ? date : new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
	}

	/** The days the account signed in (30020) this month */
	private int signedDays(String account) {
		int n = 0;
		for (String day : signDays.containsKey(account) ? signDays.get(account) : Collections.<String>emptySet()) {
			n += day.startsWith(today().substring(0, 8)) ? 1 : 0;
		}
		return n;
	}

	private static byte[] latin1(String s) {
		try {
			return s.getBytes("ISO-8859-1");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	// ------------------------------------------------------------------ accounts (LoginResponse)

	private boolean passwordMatches(String stored, String sent) {
		if (stored == null || sent == null || sent.length() == 0) {
			return false;
		}
		if (stored.startsWith("enc:")) {
			return stored.substring(4).equals(sent);
		}
		try {
			return RequestSigner.encrypt(stored).equals(sent);
		} catch (Exception e) {
			return false;
		}
	}

	private byte[] login(Map<String, String> p) {
		String account = first(p, "account");
		String sid = UUID.randomUUID().toString().replace("-", "");
		if (account.length() == 0 && boundAccounts.containsKey(first(p, "guid"))) {
			account = boundAccounts.remove(first(p, "guid"));
			sessions.put(sid, account);
			return Replies.loginReply(sid, 0, "登录成功", account, user(account), balance(account));
		}
		if (account.length() == 0) {
			sessions.put(sid, "");
			return Replies.loginReply(sid, 0, "", null);
		}
		if (!passwordMatches(accounts.get(account), first(p, "password"))) {
			return Replies.loginReply("", 1, "账号或密码错误", null);
		}
		sessions.put(sid, account);
		return Replies.loginReply(sid, 0, "登录成功", account, user(account), balance(account));
	}

	/**
	 * 1005: the signed-in account's password changed to NewPassword (encrypted as at login) when
	 * Password is its old one; an account the app made (auto account, sends no old password) needs none
	 */
	private byte[] resetPassword(Map<String, String> p, String sid, String account) {
		if (account == null || account.length() == 0 || !account.equals(first(p, "account"))) {
			return new ProtocolWriter(NEED_LOGIN, "请先登录", 1005, sid).toBytes();
		}
		if (!(account.matches("[0-9]+") || passwordMatches(accounts.get(account), first(p, "password")))
				|| first(p, "newpassword").length() == 0) {
			return new ProtocolWriter(-1, "原密码错误", 1005, sid).toBytes();
		}
		accounts.put(account, "enc:" + first(p, "newpassword"));
		return new ProtocolWriter(OK, "", 1005, sid).toBytes();
	}

	private byte[] register(Map<String, String> p) {
		String account = first(p, "account");
		String password = first(p, "password");
		if (account.length() == 0 || password.length() == 0) {
			return Replies.loginReply("", 1, "注册失败", null);
		}
		if (number(first(p, "logintype"), 0) != 0) {
			// a third-party sign-up (WeChat: openid, token) signs up or signs in again
			accounts.put(account, "enc:" + password);
			boundAccounts.put(first(p, "guid"), account);
			return Replies.loginReply("", 0, "注册成功", null);
		}
		if (accounts.containsKey(account) && !accounts.get(account).equals("")) {
			return Replies.loginReply("", 1, "账号已存在", null);
		}
		accounts.put(account, "enc:" + password);
		return Replies.loginReply("", 0, "注册成功", null);
	}

	private synchronized byte[] requestId() {
		String id = String.valueOf(nextAccount++);
		// reserved until registered
		accounts.put(id, "");
		return Replies.loginReply("", 0, id, null);
	}

	/** Runs the stand-in until the process ends. */
	public static void main(String[] args) throws IOException {
		BookServer s = start();
		System.out.println("book server stand-in on " + s.getAddress());
	}
}
