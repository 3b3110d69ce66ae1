/*
 * Fills a download request from a comma argument: URL, file extension, save-as name and,
 * optionally, a book id. With one piece it falls back to extension "0" and uses the current time
 * in milliseconds as the name. Two pieces match no branch and set nothing.
 */
package com.tormelin.zone.ndaction;

import android.text.TextUtils;

import com.tormelin.common.UrlUtils;
import com.tormelin.util.file.FileListing;
import com.tormelin.zone.ndaction.ActionUrlParser.ActionParams;
import com.tormelin.zone.ndaction.NdActionHelper.ParamParser;

import java.net.URLDecoder;

class FileDownloadParser implements ParamParser {

	@Override
	public void parse(ActionParams actionParams, String param) {
		String[] params = TextUtils.split(param,",");
		if (params != null && params.length >= 4) {
			// The URL is stored as given, while the extension and name are decoded and unescaped.
			actionParams.setUrl(params[0]);
			actionParams.putExtra("file_extension", 
					UrlUtils.unescape(decode(params[1]))); 
			actionParams.putExtra("save_as_file_name",
					FileListing.normalizeName(UrlUtils.unescape(decode(params[2]))));
			actionParams.putExtra("book_id", params[3]); 
		} else if (params != null && params.length >= 3) {
			actionParams.setUrl(params[0]);
			actionParams.putExtra("file_extension",
					UrlUtils.unescape(decode(params[1])));
			actionParams.putExtra("save_as_file_name",
					FileListing.normalizeName(UrlUtils.unescape(decode(params[2]))));
		} else if (params != null && params.length == 1) {
			actionParams.setUrl(params[0]);
			actionParams.putExtra("file_extension", "0");
			actionParams.putExtra("save_as_file_name",
					Long.toString(System.currentTimeMillis()));
		}
	}

	/**
	 * Percent-decodes with the platform default charset. On a malformed escape URLDecoder throws
	 * IllegalArgumentException, and the input is returned unchanged.
	 */
	private static String decode(String s) {
		try {
			return URLDecoder.decode(s);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

}
