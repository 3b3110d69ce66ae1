/*
 * Reads a two-piece comma argument: the first piece, unescaped, becomes the action URL and is also
 * passed raw to NdActionHelper.parseUrlParams, and the second is stored as the comment type.
 */
package com.tormelin.zone.ndaction;

import android.text.TextUtils;

import com.tormelin.common.UrlUtils;
import com.tormelin.zone.ndaction.ActionUrlParser.ActionParams;
import com.tormelin.zone.ndaction.NdActionHelper.ParamParser;

class CommentParser implements ParamParser {

	@Override
	public void parse(ActionParams actionParams, String param) {
		if (!TextUtils.isEmpty(param)) { 
			String[] params = TextUtils.split(param,",");
			// Any count other than exactly two leaves the params untouched.
			if (params != null && params.length == 2) {
				actionParams.setUrl(
						UrlUtils.unescape(params[0])); 
				NdActionHelper.parseUrlParams(actionParams, params[0]);
				actionParams.putExtra("comment_type", 
						params[1]); 
			}
		}				
	}

}
