// Stand-in for the book server (see BookServer): the small data set it serves — four books with
// chapters and one whose chapters are pictures too, the store's style pages, fonts and plug-ins.
// Links use the host names the app's code names; the app's host redirect sends them to the
// running stand-in.
package com.tormelin.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BookServerData {

	/** The host NetWriter's default URL names */
	public static final String HOST = "http://api.bookapp.example";
	public static final String API = HOST + "/api.aspx";

	public static class Book {
		public final String id;
		public final String name;
		public final String author;
		public final String intro;
		public final int price;
		public final List<String> chapterNames;
		public final List<String> chapterTexts;
		/** Each chapter's form, as the chapter list's type tells it: 0 text (.txt, also past the array), 1 zipped (.zip), 2 picture (.gif) */
		public int[] types = {};

		Book(String id, String name, String author, String intro, int price, String... chapters) {
			this.id = id;
			this.name = name;
			this.author = author;
			this.intro = intro;
			this.price = price;
			chapterNames = new ArrayList<String>();
			chapterTexts = new ArrayList<String>();
			for (int i = 0; i + 1 < chapters.length; i += 2) {
				chapterNames.add(chapters[i]);
				chapterTexts.add(chapters[i + 1]);
			}
		}

		public int type(int chapter) {
			return chapter < types.length ? types[chapter] : 0;
		}

		/** A chapter's file under the book's baseUrl: <chapter>.txt, .zip or .gif by its type */
		public String file(int chapter) {
			return chapter + (type(chapter) == 2 ? ".gif" : type(chapter) == 1 ? ".zip" : ".txt");
		}

		public String cover() {
			return HOST + "/img/cover_" + id + ".png";
		}

		/** Reads the book online: readonline carries the chapter index (XML) the app loads the chapters from, with the
		 * book's id and its resource type (5, a book), which the reader reads from it */
		public String readHref() {
			return "ndaction:readonline(" + indexUrl() + "&bookid=" + id + "&restype=5)";
		}

		/** Buys the whole book (paypandacoin: item id, name, price, pay link, book id) */
		public String buyHref() {
			return "ndaction:paypandacoin(" + id + "," + name + "," + price + "," + API + "?ActionID=20002&bookid=" + id
					+ "," + id + ")";
		}

		/** Adds a free book to the shelf (download: whole-book link, extension, file name, book id) */
		public String shelfHref() {
			return "ndaction:download(" + HOST + "/files/books/" + id + ".txt,txt," + name + "," + id + ")";
		}

		public String wholeText() {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < chapterNames.size(); i++) {
				sb.append(chapterNames.get(i)).append("\n\n").append(chapterTexts.get(i)).append("\n\n");
			}
			return sb.toString();
		}

		public String detailHref() {
			return API + "?ActionID=8001&pageid=book&bookid=" + id;
		}

		public String indexUrl() {
			return HOST + "/ndb/index.ashx?id=" + id;
		}
	}

	public static final Map<String, Book> BOOKS = new LinkedHashMap<String, Book>();

	static {
		add(new Book("1001", "山间小记", "林岚", "一个人在山里住了一年，记下四季的变化。", 0,
				"第一章 春", "山里的春天来得晚。四月底，溪水才涨起来，桃花沿着山路一路开上去。",
				"第二章 夏", "夏天的雨说来就来。午后雷声过后，整座山都是湿漉漉的青草味。",
				"第三章 秋", "秋天最忙，要收栗子、晒柿饼，还要在下雪前把柴火劈好。",
				// a chapter named by 30 Chinese characters
				"第四章冬天的第一场大雪封住了下山的小路我们就围着炉火读完旧书", "雪下了三天，屋檐下挂满冰凌。"));
		add(new Book("1002", "海港往事", "周舟", "一座小港口三代人的故事。", 20,
				"第一章 灯塔", "灯塔守在港口外的礁石上，祖父在那里守了三十年。",
				"第二章 渔船", "父亲的船叫“顺风号”，船头漆成了红色。"));
		add(new Book("1003", "星夜列车", "韩默", "一列只在夜里运行的列车，载着各自心事的旅客。", 30,
				"第一章 上车", "车票上没有终点，只写着“夜里十一点，三号站台”。"));
		// a book longer than a page (20) of the online chapter list
		String[] days = new String[46];
		for (int i = 0; i < 23; i++) {
			days[2 * i] = "第" + (i + 1) + "天";
			days[2 * i + 1] = "沿河走的第" + (i + 1) + "天，水声一直没有停。";
		}
		add(new Book("1004", "长河日记", "沈川", "沿着一条长河走了二十三天。", 0, days));
	}

	private static void add(Book book) {
		BOOKS.put(book.id, book);
	}

	/**
	 * A book read online whose chapters come in each form: a picture drawn from its text, a text, its text zipped
	 * and a picture; reached by its links, off the store's lists (as the comics)
	 */
	public static final Book PICTURE_BOOK = new Book("1005", "山居图记", "林岚", "山里一年，画与字。", 0,
			"第一章 山门", "山门外的石阶有九十九级。", "第二章 溪边", "溪边的石头被水磨得很圆。",
			"第三章 竹林", "风一吹，竹林沙沙响。", "第四章 雪夜", "雪夜里只听得见炉火的声音。");

	static {
		PICTURE_BOOK.types = new int[] { 2, 0, 1, 2 };
	}

	/** The book with this id: one of BOOKS or the picture book; null for none */
	public static Book book(String id) {
		return PICTURE_BOOK.id.equals(id) ? PICTURE_BOOK : BOOKS.get(id);
	}

	/** The tabs of the store (10011 clientFrame): title, 8001 page link */
	public static final String[][] TABS = {
			{ "精选", API + "?ActionID=8001&pageid=home" },
			{ "排行", API + "?ActionID=8001&pageid=rank" },
	};

	public static final String SEARCH_URL = API + "?ActionID=5003";
	public static final String FETCH_URL = HOST + "/webbook";

	/**
	 * An 8001 page: its title and forms; null when there is no such page.
	 * signDays: the days the reader signed in this month (30020), which the sign-in form shows;
	 * comments: the book's comments (Comments.count), which a book page's comment entry counts
	 */
	public static List<Portal.Form> page(String pageId, String bookId, int signDays, int comments) {
		List<Portal.Form> forms = new ArrayList<Portal.Form>();
		if ("home".equals(pageId)) {
			Portal.Form top = new Portal.Form(Portal.TOP_IMG, "top", "");
			for (Book b : BOOKS.values()) {
				top.add(Portal.style2(b.cover(), b.name, b.detailHref()));
			}
			forms.add(top);
			Portal.Form list = new Portal.Form(Portal.WIN_MIX, "new", "新书推荐").rowCol(3);
			for (Book b : BOOKS.values()) {
				list.add(Portal.style2(b.cover(), b.name, b.detailHref()));
			}
			list.more("更多", API + "?ActionID=8001&pageid=rank");
			forms.add(list);
		} else if ("rank".equals(pageId)) {
			Portal.Form list = new Portal.Form(Portal.TOP_TXT, "rank", "排行榜");
			int i = 1;
			for (Book b : BOOKS.values()) {
				list.add(Portal.style4(i++ + ". " + b.name + " — " + b.author, b.detailHref()));
			}
			forms.add(list);
		} else if ("book".equals(pageId)) {
			Book b = book(bookId);
			if (b == null) {
				return null;
			}
			forms.add(new Portal.Form(Portal.DETAIL_HERO, "head", b.name)
					.add(Portal.style8(b.name, b.cover(), b.id)));
			forms.add(new Portal.Form(Portal.OPT_WIDGET_BUTTON, "buttons", "")
					.add(Portal.style7("在线阅读", b.readHref()),
							Portal.style7("评论", "ndaction:readbyte(" + API + "?ActionID=8001&pageid=comment&bookid=" + b.id + ")")));
			if (b.price > 0) {
				forms.add(new Portal.Form(Portal.OPT_WIDGET_BUTTON, "buy", "").add(Portal.style7("购买全本", b.buyHref())));
			} else {
				forms.add(new Portal.Form(Portal.OPT_WIDGET_BUTTON, "shelf", "").add(Portal.style7("加入书架", b.shelfHref())));
			}
			forms.add(new Portal.Form(Portal.WIDGET_PAGE, "intro", "简介").add(Portal.style5(b.intro)));
			forms.add(new Portal.Form(Portal.WIDGET_PAGE, "author", "作者").add(Portal.style5(b.author)));
			forms.add(new Portal.Form(Portal.COMMENT, "comment-entry", "")
					.add(Portal.style19("评论", API + "?actionid=30001&bookid=" + b.id, comments)));
		} else if ("forms".equals(pageId)) {
			// one sample of each remaining form type and button kind (for checking the page engine)
			Book b = BOOKS.values().iterator().next();
			forms.add(new Portal.Form(Portal.HEAD_AD, "headad", "").add(Portal.style2(b.cover(), b.name, b.detailHref())));
			forms.add(new Portal.Form(Portal.WIN_AD, "ad", "").add(Portal.style2(b.cover(), b.name, b.detailHref())));
			forms.add(new Portal.Form(Portal.LINEAR_SCROLLING, "news", "")
					.add(Portal.style13("新书上架：" + b.name, 3), Portal.style13("本周书单已更新", 3)));
			forms.add(new Portal.Form(Portal.WIN_MESSAGE, "notice", "公告").add(Portal.style5("书城<br>今日开放")));
			forms.add(new Portal.Form(Portal.DETAIL_HERO, "hero", "编辑推荐").more("更多", API + "?ActionID=8001&pageid=rank")
					.add(Portal.style10(2), Portal.style8(b.name, b.cover(), b.id)));
			forms.add(new Portal.Form(Portal.OPT_WIDGET_BUTTON, "tabs", "")
					.add(Portal.style7("首页", API + "?ActionID=8001&pageid=home", b.cover(), 1),
							Portal.style7("分类", API + "?ActionID=8001&pageid=rank", "", 3),
							Portal.style7("专区", API + "?ActionID=8001&pageid=rank", b.cover(), 7),
							Portal.style7("活动", API + "?ActionID=8001&pageid=rank", b.cover(), 8)));
			forms.add(new Portal.Form(Portal.OPT_WIDGET_BUTTON, "votes", "")
					.add(Portal.style7("送花", "ndaction:readuserdo(" + API + "?ActionID=7001&type=3&bookid=" + b.id + ",3)",
							"", 5),
							Portal.style7("砸蛋", "ndaction:readuserdo(" + API + "?ActionID=7001&type=4&bookid=" + b.id
									+ ",4)", "", 5),
							Portal.style7("打赏", "ndaction:readuserdo(" + API + "?actionid=40006&type=7&bookid=" + b.id
									+ ",7)", "", 6),
							Portal.style7("月票", "ndaction:readuserdo(" + API + "?actionid=40012&bookid=" + b.id
									+ ",7)", "", 6)));
			forms.add(new Portal.Form(Portal.DETAIL_WEB, "web", "书评").more("收藏", "ndaction:readuserdo("
					+ API + "?ActionID=7001&type=0&bookid=" + b.id + ")").add(Portal.style5("<p>" + b.intro + "</p>")));
			forms.add(new Portal.Form(Portal.DETAIL_HASTEN, "hasten", "催更").more("催更", "ndaction:readuserdo("
					+ API + "?ActionID=7001&type=0&bookid=" + b.id + ")").add(Portal.style5("作者已三天未更新")));
			forms.add(new Portal.Form(Portal.PYH_CONTENT, "pyh", "")
					.add(Portal.style17("作者的话", b.author, "<p>谢谢阅读。</p>", "1")));
			forms.add(new Portal.Form(Portal.COMMENT_APPROVE, "approve", "").add(Portal.style16("读者甲", "读者乙")));
			forms.add(new Portal.Form(Portal.SIGN_IN, "sign", "每日签到").add(Portal.style12("本月已累计签到" + signDays + "天", "签到",
					"ndaction:readuserdo(" + API + "?ActionID=7001&type=0)", API + "?ActionID=8001&pageid=rank",
					signDays > 0 ? 1 : 0, "第" + Math.max(1, signDays) + "天", "第" + (Math.max(1, signDays) + 1) + "天",
					"第" + (Math.max(1, signDays) + 2) + "天")));
			forms.add(new Portal.Form(Portal.WIN_EDIT, "edit", "意见反馈")
					.add(Portal.style14("ndaction:readuserdo(" + API + "?ActionID=7001&type=0)", 5, 100)));
		} else if ("more".equals(pageId)) {
			// the store's own verbs on a page: the local library, the news, the sign-in state
			forms.add(new Portal.Form(Portal.OPT_WIDGET_BUTTON, "verbs", "").add(Portal.style7("本地书库", "ndaction:locallib"),
					Portal.style7("资讯", "ndaction:news"), Portal.style7("登录", "ndaction:login")));
		} else if ("feedback".equals(pageId)) {
			// the reader's feedback page: the edit form alone
			forms.add(new Portal.Form(Portal.WIN_EDIT, "edit", "意见反馈")
					.add(Portal.style14("ndaction:readuserdo(" + API + "?ActionID=7001&type=0)", 5, 100)));
		} else {
			return null;
		}
		return forms;
	}

	/** The comments the books start with (Comments): book id, comment id, title, text, user, up-votes, then replies (user, text) */
	public static final String[][] COMMENTS = {
			{ "1001", "c1", "好书", "文字很安静，适合睡前读。", "读者甲", "3", "读者乙", "同感。" },
			{ "1002", "c2", "灯塔", "读完想去看看那座灯塔。", "读者丙", "2" },
			{ "1003", "c3", "夜车", "像做了一场很长的梦。", "读者丁", "0" },
			{ "1004", "c4", "慢慢读", "一天一章，读得很慢。", "读者戊", "1" },
	};

	/**
	 * Up-vote of a comment (ndaction:readuserdo(url,type), type COMMEND): the commentid ends the
	 * link and is followed by the type's comma, where the app's up-vote result cuts the id off
	 */
	public static String upVoteHref(String commentId) {
		return "ndaction:readuserdo(" + API + "?actionid=30002&commentid=" + commentId + ",1)";
	}

	/** Reply to a comment (type REVERT_COMMENT: opens the reply screen) */
	public static String replyHref(String commentId) {
		return "ndaction:readuserdo(" + API + "?ActionID=7001&type=reply&commentid=" + commentId + ",11)";
	}

	/** A new comment on a book (type OUTER_COMMENT: opens the reply screen) */
	public static String commentHref(String bookId) {
		return "ndaction:readuserdo(" + API + "?ActionID=7001&type=comment&bookid=" + bookId + ",12)";
	}

	/** Search results as an 8001 page */
	public static List<Portal.Form> search(String keyword) {
		List<Portal.Form> forms = new ArrayList<Portal.Form>();
		Portal.Form list = new Portal.Form(Portal.TOP_TXT, "search", "搜索结果");
		for (Book b : BOOKS.values()) {
			if (keyword == null || keyword.length() == 0 || b.name.contains(keyword) || b.author.contains(keyword)) {
				list.add(Portal.style4(b.name + " — " + b.author, b.detailHref()));
			}
		}
		forms.add(list);
		return forms;
	}

	/**
	 * The online-reading index (the XML that OnlineBookDownloader parses): the chapters of page
	 * pageIndex (from 1) of pageSize chapters, all of them when pageSize is 0
	 */
	public static String index(Book b, int pageSize, int pageIndex) {
		int size = pageSize > 0 ? pageSize : Math.max(1, b.chapterNames.size());
		int from = Math.max(0, pageIndex - 1) * size;
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root>");
		sb.append("<resultState><code>0</code></resultState>");
		sb.append("<pageinfo><pagenum>").append((b.chapterNames.size() + size - 1) / size).append("</pagenum><recordnum>")
				.append(b.chapterNames.size()).append("</recordnum></pageinfo>");
		sb.append("<data><baseUrl>").append(HOST).append("/files/books/").append(b.id).append("/</baseUrl>");
		sb.append("<price>").append(b.price).append("</price><des>").append(b.intro).append("</des>");
		sb.append("<payUrl>").append(API).append("?ActionID=20002&amp;bookid=").append(b.id).append("</payUrl>");
		sb.append("<itemid>").append(b.id).append("</itemid><bookname>").append(b.name).append("</bookname>");
		for (int i = from; i < Math.min(b.chapterNames.size(), from + size); i++) {
			// a priced book: the first chapter is free, the others are charged
			sb.append("<chapter><name>").append(b.chapterNames.get(i)).append("</name>")
					.append(b.price > 0 && i > 0 ? "<charge>1</charge>" : "").append(b.type(i) > 0 ? "<type>" + b.type(i) + "</type>" : "")
					.append("</chapter>");
		}
		sb.append("</data></root>");
		return sb.toString();
	}

	/**
	 * A magazine issue (online index type 3): id, name, price (0 free), page numbers; pages are
	 * <n>.ndp under its baseUrl, NDB files (NdbPageFile); a priced issue's pages are served only to
	 * an account that bought them (with coins that only a test's call gives, or set bought by a test's call)
	 */
	public static class Magazine {
		public final String id;
		public final String name;
		public final int price;
		public final int[] pages;

		Magazine(String id, String name, int price, int... pages) {
			this.id = id;
			this.name = name;
			this.price = price;
			this.pages = pages;
		}

		public String indexUrl() {
			return HOST + "/ndb/index.ashx?id=" + id;
		}
	}

	public static final Map<String, Magazine> MAGAZINES = new LinkedHashMap<String, Magazine>();

	static {
		MAGAZINES.put("2001", new Magazine("2001", "山野月刊 第一期", 0, 0, 1, 2));
		MAGAZINES.put("2002", new Magazine("2002", "山野月刊 第二期", 300, 0, 1));
		MAGAZINES.put("2003", new Magazine("2003", "山野月刊 第三期", 0, 0, 1));
	}

	/** The online-reading index of a magazine issue: its pages */
	public static String index(Magazine m) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root>");
		sb.append("<resultState><code>0</code></resultState>");
		sb.append("<pageinfo><pagenum>1</pagenum><recordnum>").append(m.pages.length).append("</recordnum></pageinfo>");
		sb.append("<data><baseUrl>").append(HOST).append("/files/mags/").append(m.id).append("/</baseUrl>");
		sb.append("<price>").append(m.price).append("</price><des>").append(m.name).append("</des><itemid>").append(m.id).append("</itemid>");
		sb.append("<payUrl>").append(API).append("?ActionID=20002&amp;bookid=").append(m.id).append("</payUrl>");
		for (int page : m.pages) {
			sb.append("<page><attrib>").append(page).append("</attrib></page>");
		}
		sb.append("</data></root>");
		return sb.toString();
	}

	/** A comic series (online index type 2): id, name, chapter names; a chapter is one long picture <n>.jpg */
	public static class Comic {
		public final String id;
		public final String name;
		public final String[] chapters;

		Comic(String id, String name, String... chapters) {
			this.id = id;
			this.name = name;
			this.chapters = chapters;
		}

		public String indexUrl() {
			return HOST + "/ndb/index.ashx?id=" + id;
		}
	}

	public static final Map<String, Comic> COMICS = new LinkedHashMap<String, Comic>();

	static {
		COMICS.put("3001", new Comic("3001", "山猫历险记", "第一话 出发", "第二话 过河"));
	}

	/** The online-reading index of a comic: its chapters, one picture each */
	public static String index(Comic c) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root>");
		sb.append("<resultState><code>0</code></resultState>");
		sb.append("<pageinfo><pagenum>1</pagenum><recordnum>").append(c.chapters.length).append("</recordnum></pageinfo>");
		sb.append("<data><baseUrl>").append(HOST).append("/files/comics/").append(c.id).append("/</baseUrl>");
		sb.append("<price>0</price><des>").append(c.name).append("</des><itemid>").append(c.id).append("</itemid>");
		for (int i = 0; i < c.chapters.length; i++) {
			sb.append("<chapter><name>").append(c.chapters[i]).append("</name><index>").append(i)
					.append("</index><count>1</count></chapter>");
		}
		sb.append("</data></root>");
		return sb.toString();
	}

	/** Fonts for 20008: id, name, preview image, download link, price */
	public static final String[][] FONTS = {
			{ "f1", "楷体", HOST + "/img/font_f1.png", HOST + "/files/fonts/f1.zip", "0" },
			{ "f2", "隶书", HOST + "/img/font_f2.png", HOST + "/files/fonts/f2.zip", "100" },
	};

	/** The font with this id (FONTS row), or null */
	static String[] font(String id) {
		for (String[] f : FONTS) {
			if (f[0].equals(id)) {
				return f;
			}
		}
		return null;
	}

	/** Plug-ins for 50001/50002 (type 1 pdf parser library, 2 fonts, 3 listen APK): id, item id, type, name, package, download, poster, size, remark, price */
	public static final String[][] PLUGINS = {
			{ "p1", "p1", "1", "PDF插件", "pdfparser", HOST + "/files/plugins/pdfparser.zip",
					HOST + "/img/plugin_p1.png", "300K", "打开PDF文档", "0" },
			{ "p2", "p2", "2", "字体包", "", HOST + "/files/fonts/f1.zip", HOST + "/img/plugin_p2.png", "800K",
					"更多字体", "0" },
			{ "p3", "p3", "3", "听书插件", "com.snda.tts.service", HOST + "/files/plugins/tts.apk",
					HOST + "/img/plugin_p3.png", "1.2M", "把书读给你听", "0" },
	};

	/** Default account: name, password */
	public static final String[] ACCOUNT = { "reader01", "secret01" };

	/** What an account starts with: coins, gift money, monthly tickets */
	public static final int[] BALANCE = { 0, 0, 2 };
}
