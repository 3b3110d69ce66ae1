package com.tormelin.bookread.ndb.text.html;

import android.text.Html;
import android.text.Spanned;

/**
 * HTML text of server items turned into spans (Html.fromHtml, null taken as empty).
 */
public class HtmlHelper {

	/** Told when text shown from HTML has changed and its view should be redrawn */
	public interface Callback {
		void onHtmlChanged();
	}

	public static Spanned fromHtml(String html) {
		return Html.fromHtml(html != null ? html : "");
	}
}
