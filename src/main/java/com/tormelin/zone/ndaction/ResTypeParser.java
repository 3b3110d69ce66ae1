/*
 * Accepts exactly three comma pieces and stores them, unescaped, as the resource type, book id and
 * URL extras. Any other count sets nothing, so a URL with a comma in it makes four pieces and
 * stores nothing.
 */
package com.tormelin.zone.ndaction;

import android.text.TextUtils;

import com.tormelin.common.UrlUtils;
import com.tormelin.zone.ndaction.ActionUrlParser.ActionParams;
import com.tormelin.zone.ndaction.NdActionHelper.ParamParser;

class ResTypeParser implements ParamParser {

	@Override
	public void parse(ActionParams actionParams, String param) {
		String[] params = TextUtils.split(param,",");
		if (params != null && params.length == 3) {
			actionParams.putExtra("res_type", UrlUtils.unescape(params[0])); 
			actionParams.putExtra("book_id", UrlUtils.unescape(params[1])); 
			actionParams.putExtra("url", UrlUtils.unescape(params[2])); 
			
		}		
	}

}
