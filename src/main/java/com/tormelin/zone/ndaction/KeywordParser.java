/*
 * Takes the first comma piece of the argument, percent-decodes and then unescapes it, and stores
 * the result as the keyword; later pieces are ignored.
 */
package com.tormelin.zone.ndaction;

import android.text.TextUtils;

import com.tormelin.common.UrlUtils;
import com.tormelin.zone.ndaction.ActionUrlParser.ActionParams;
import com.tormelin.zone.ndaction.NdActionHelper.ParamParser;

import java.net.URLDecoder;

class KeywordParser implements ParamParser {

	@Override
	public void parse(ActionParams actionParams, String param) {
		String[] params = TextUtils.split(param,",");
		// An empty argument splits into no pieces, so no keyword is set.
		if (params != null && params.length >= 1) {
			actionParams.putExtra("keyword", 
					UrlUtils.unescape(URLDecoder.decode(params[0]))); 
		}		
	}

}
