/*
 * Keeps a static table from lowercase action names to the parser that fills ActionParams from the
 * text in parentheses. Several names share one parser instance. ActionParams.parse reaches it
 * through getParser, and parseUrlParams copies a url's query pairs into the extras.
 */
package com.tormelin.zone.ndaction;

import android.text.TextUtils;

import com.tormelin.common.UrlUtils;
import com.tormelin.zone.ndaction.ActionUrlParser.ActionParams;

import java.util.HashMap;
import java.util.Map;

/**
 * 各个ndaction动作的参数解析器登记表
 */
public final class NdActionHelper {

	/**
	 * 把动作括号里的参数解析到ActionParams中
	 */
	public interface ParamParser {
		void parse(ActionParams actionParams, String param);
	}

	/**
	 * Filled once in the static initializer and only read afterwards.
	 */
	private static final Map<String, ParamParser> PARSERS = new HashMap<String, ParamParser>();

	static {
		ParamParser plain = new PlainParser();
		PARSERS.put("read", plain);
		PARSERS.put("readbyte", plain);
		PARSERS.put("readajax", plain);
		PARSERS.put("readcomment", plain);
		PARSERS.put("readmsg", plain);
		PARSERS.put("pyhreadbyte:", plain);

		// 链接,章节,guid:xxx
		ParamParser read = new ShareParser();
		PARSERS.put("readbook", read);
		PARSERS.put("readcomic", read);
		PARSERS.put("readmag", read);
		PARSERS.put("readonline", read);
		PARSERS.put("listenbook", read);
		PARSERS.put("listenonline", read);

		PARSERS.put("readuserdo", new ReadUserDoParser());
		PARSERS.put("visit", new TitleParser());
		PARSERS.put("talk", new NameValueParser());
		PARSERS.put("paypandacoin", new BookPayParser());
		PARSERS.put("paysmssend", new SmsParser());
		PARSERS.put("download", new FileDownloadParser());
		PARSERS.put("rechargepandacoin", new RechargeParser());
		PARSERS.put("unicom", new UnicomParser());
		PARSERS.put("software", new SoftwareParser());
		PARSERS.put("searchbook", new KeywordParser());
		PARSERS.put("historyamount", new HistoryAmountParser());
		PARSERS.put("restype", new ResTypeParser());
		PARSERS.put("comment", new CommentParser());
		PARSERS.put("urlsign", new UrlSignParser());
		PARSERS.put("link", new LinkParser());
		PARSERS.put("reload", new SingleParamParser());
	}

	private NdActionHelper() {
	}

	/**
	 * 动作的参数解析器；没有登记的动作按普通链接解析
	 */
	static ParamParser getParser(String actionName) {
		ParamParser parser = PARSERS.get(actionName);
		// Names with no entry, such as "login" or "news", are parsed by the PlainParser registered
		// for "read".
		return parser != null ? parser : PARSERS.get("read");
	}

	/**
	 * 把链接?之后的 name=value 参数放入ActionParams
	 */
	public static void parseUrlParams(ActionParams actionParams, String url) {
		// A null ActionParams or an empty url leaves everything unchanged.
		if (actionParams == null || TextUtils.isEmpty(url)) {
			return;
		}
		String text = url;
		int index = text.indexOf('?');
		// With no '?', the whole string is treated as the query. "list?id=7&siteid=3&flag=" puts
		// id=7, siteid=3 and an empty flag.
		String query = index >= 0 ? text.substring(index + 1) : text;
		for (String pair : TextUtils.split(query, "&")) {
			int eq = pair.indexOf('=');
			// A pair without '=' (eq is -1) or with an empty name such as "=x" (eq is 0) is
			// skipped.
			if (eq > 0) {
				// Both key and value go through UrlUtils.unescape. A repeated key keeps its last
				// value and overwrites a value a parser put earlier.
				actionParams.putExtra(UrlUtils.unescape(pair.substring(0, eq)), UrlUtils.unescape(pair.substring(eq + 1)));
			}
		}
	}
}
