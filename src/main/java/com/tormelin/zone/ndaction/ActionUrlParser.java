/*
 * Parses ndaction: links into an ActionParams and defines the base class that every action
 * extends. ActionParams.parse matches the prefix without regard to case and splits the action name
 * from the text in parentheses. It strips one pair of matching quotes, lowercases the name, and
 * hands the argument to the parser that NdActionHelper picks for that name. The dispatcher calls
 * setActivity on a new action and then calls execute, which routes to handleAction when a WebView
 * is given and to handleAsync otherwise; both return 0 unless overridden. The static helpers read
 * the readuserdo type from an href, which decides how a link is shown.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.favorite.data.BookmarkRecord;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 所有ndaction动作的基类。
 * <p>
 * 链接形如 ndaction:动作(参数1,参数2,...) 或 ndaction:动作('url')，由 {@link ActionParams#parse(String)}
 * 解析，由 {@link NdActionDispatcher} 找到对应的动作执行。
 * </p>
 * 网页里点击的链接走 {@link #handleAction(WebView, ActionParams, NdActionHandler)}，
 * 其余（样式页、书架、推送等）走 {@link #handleAsync(ActionParams, NdActionHandler, boolean)}。
 */
public abstract class ActionUrlParser {

	/**
	 * Matched without regard to case in parse, so "NDACTION:read(x)" is accepted as well. The
	 * prefix length is the offset where the action body starts.
	 */
	public static final String PREFIX = "ndaction:";

	/**
	 * Set by NdActionDispatcher.createAction right after it creates the action. DownloadNdAction
	 * and ReadMsgNdAction return -1 while it is null.
	 */
	private Activity activity;

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * 动作名，即 ndaction: 与 ( 之间的部分
	 */
	public abstract String getActionName();

	/**
	 * 执行入口：有WebView时按网页内点击处理，否则按异步方式处理
	 */
	public int execute(WebView holder, ActionParams params, NdActionHandler handler, boolean fromWebView) {
		// The route depends on the holder, not on fromWebView. Dispatch calls that pass a null
		// view reach handleAsync even when fromWebView is true.
		if (holder != null) {
			return handleAction(holder, params, handler);
		}
		return handleAsync(params, handler, fromWebView);
	}

	/**
	 * 网页内点击的动作，默认不做处理
	 */
	protected int handleAction(WebView holder, ActionParams params, NdActionHandler handler) {
		return 0;
	}

	/**
	 * 非网页的动作，默认不做处理
	 */
	protected int handleAsync(ActionParams params, NdActionHandler handler, boolean fromWebView) {
		return 0;
	}

	/**
	 * readuserdo 链接的用户操作类型；不是 readuserdo 链接或没有类型时为 NONE
	 */
	public static NdDataConst.FrameUserDoType getUserDoType(String href) {
		// parse returns null for an href that is not an ndaction link, so such an href falls
		// through to NONE. A missing readuserdo_type reaches parseInt with 0 as the default.
		ActionParams params = ActionParams.parse(href);
		if (params != null && "readuserdo".equals(params.getActionName())) {
			int type = StringUtils.parseInt(params.getParameter("readuserdo_type"), 0);
			return NdDataConst.FrameUserDoType.toFrameUserDoType(type);
		}
		return NdDataConst.FrameUserDoType.NONE;
	}

	/**
	 * 打赏类的操作用醒目的按钮显示
	 */
	public static boolean isHighlightAction(String href) {
		// Only the two reward types give true; NONE and every other type give false.
		NdDataConst.FrameUserDoType type = getUserDoType(href);
		return type == NdDataConst.FrameUserDoType.REWARD_COMMENT
				|| type == NdDataConst.FrameUserDoType.PYH_REWARD;
	}

	/**
	 * 一个ndaction链接解析后的参数
	 */
	public static class ActionParams {
		/** 原始链接 */
		private String source;
		private String actionName;
		private String url;
		private String argument;
		private String value;
		/**
		 * Filled by the parameter parser, by NdActionHelper.parseUrlParams and by the dispatcher
		 * (clickId, pull_tag, action_argument, action_title). A later put with the same key
		 * replaces the earlier value.
		 */
		private final Map<String, String> extras = new HashMap<String, String>();

		/**
		 * These stay 0 unless a caller sets them. For example, openBookmark sets the source type
		 * and sets openType to 1.
		 */
		private int sourceType = 0;
		private int openType = 0;
		private int executeType = 0;
		private int waitingMode = 0;
		/**
		 * OnlineChapterOpener uses fileMark before bookmark. When neither is set, it stores the
		 * reading-history record in bookmark.
		 */
		private BookmarkRecord bookmark;
		private BookmarkRecord historyMark;
		private BookmarkRecord fileMark;

		/**
		 * 解析ndaction链接，不是ndaction链接时返回null
		 */
		public static ActionParams parse(String actionUrl) {
			if (actionUrl == null) {
				return null;
			}
			// The link is trimmed before matching, so the stored source has no surrounding
			// whitespace.
			String text = actionUrl.trim();
			if (!text.regionMatches(true, 0, PREFIX, 0, PREFIX.length())) {
				return null;
			}
			String body = text.substring(PREFIX.length());
			String name = body;
			String param = null;
			// The first '(' and the last ')' bound the argument, so parentheses nested inside it
			// are kept. "ndaction:Read( 'abc' )" gives the name "read" and the argument "abc".
			int start = body.indexOf('(');
			if (start >= 0) {
				name = body.substring(0, start);
				int end = body.lastIndexOf(')');
				// With no ')' after the '(', the rest of the body becomes the argument, so
				// "ndaction:read(abc" gives "abc".
				param = end > start ? body.substring(start + 1, end) : body.substring(start + 1);
				param = stripQuotes(param.trim());
			}
			// The name is lowercased because the parser and action registries are keyed by
			// lowercase names.
			name = name.trim().toLowerCase();
			// "ndaction:" and "ndaction:(x)" both leave an empty name and are rejected.
			if (TextUtils.isEmpty(name)) {
				return null;
			}

			ActionParams params = new ActionParams();
			params.source = text;
			params.actionName = name;
			// Without parentheses, param stays null and no parser runs, so url, argument and
			// extras stay empty. "ndaction:read()" still runs the parser, with an empty string.
			if (param != null) {
				// getParser falls back to the "read" parser for names it has not registered.
				NdActionHelper.ParamParser parser = NdActionHelper.getParser(name);
				if (parser != null) {
					parser.parse(params, param);
				}
			}
			return params;
		}

		/**
		 * Removes one pair only when both ends are the same quote character. "'abc\"" is left
		 * unchanged, and so is a lone "'" because it is shorter than 2.
		 */
		private static String stripQuotes(String s) {
			if (s.length() >= 2) {
				char first = s.charAt(0);
				char last = s.charAt(s.length() - 1);
				if ((first == '\'' || first == '"') && last == first) {
					return s.substring(1, s.length() - 1);
				}
			}
			return s;
		}

		public String getActionName() {
			return actionName;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getArgument() {
			return argument;
		}

		public void setArgument(String argument) {
			this.argument = argument;
		}

		/**
		 * 章节序号，即链接的第二个参数（数字或dir）
		 */
		public String getChapterIndex() {
			// Returns the same field as getArgument.
			return argument;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public void putExtra(String key, String value) {
			extras.put(key, value);
		}

		/**
		 * 解析器放入的值或链接中的参数
		 */
		public String getParameter(String key) {
			// Looks only at extras; the url's query is not consulted here.
			return extras.get(key);
		}

		/**
		 * 书籍id：已解析的 bookid 参数（不区分大小写），其次链接中的 bookid 参数，最后是解析器放入的 book_id
		 */
		public String getBookId() {
			// The search order is a case-insensitive "bookid" key in extras, then the raw (not
			// unescaped) query of url, then "book_id". If extras hold both "bookid" and "BookId",
			// the HashMap's iteration order decides which one wins. Example: no extras and a url
			// of "x?BookId=42&a=1" gives "42".
			for (Map.Entry<String, String> entry : extras.entrySet()) {
				if ("bookid".equalsIgnoreCase(entry.getKey())) {
					return entry.getValue();
				}
			}
			// For an empty query, Android's TextUtils.split returns an empty array, so the loop is
			// skipped.
			for (String pair : TextUtils.split(getParams(), "&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && "bookid".equalsIgnoreCase(pair.substring(0, eq))) {
					return pair.substring(eq + 1);
				}
			}
			return extras.get("book_id");
		}

		/**
		 * 链接?之后的参数部分；没有?时是整个链接
		 */
		public String getParams() {
			// Example: "a/b?x=1&y=2" gives "x=1&y=2", and a null url gives "".
			String u = url == null ? "" : url;
			int index = u.indexOf('?');
			return index >= 0 ? u.substring(index + 1) : u;
		}

		public int getSourceType() {
			return sourceType;
		}

		public void setSourceType(int sourceType) {
			this.sourceType = sourceType;
		}

		public BookmarkRecord getBookmark() {
			return bookmark;
		}

		public void setBookmark(BookmarkRecord bookmark) {
			this.bookmark = bookmark;
		}

		public BookmarkRecord getHistoryMark() {
			return historyMark;
		}

		public void setHistoryMark(BookmarkRecord historyMark) {
			this.historyMark = historyMark;
		}

		public BookmarkRecord getFileMark() {
			return fileMark;
		}

		public void setFileMark(BookmarkRecord fileMark) {
			this.fileMark = fileMark;
		}

		public int getOpenType() {
			return openType;
		}

		public void setOpenType(int openType) {
			this.openType = openType;
		}

		public int getExecuteType() {
			return executeType;
		}

		public void setExecuteType(int executeType) {
			this.executeType = executeType;
		}

		public int getWaitingMode() {
			return waitingMode;
		}

		public void setWaitingMode(int waitingMode) {
			this.waitingMode = waitingMode;
		}

		/**
		 * 原始的ndaction链接
		 */
		@Override
		public String toString() {
			// Gives the trimmed link. OnlineChapterOpener passes it on as key_primeval_url.
			return source;
		}
	}
}
