/*
 * Takes two or three comma pieces: an unescaped phone number, unescaped message content under the
 * "conent" key, and an optional third piece stored raw as the action URL.
 */
package com.tormelin.zone.ndaction;

import android.text.TextUtils;

import com.tormelin.common.UrlUtils;
import com.tormelin.zone.ndaction.ActionUrlParser.ActionParams;
import com.tormelin.zone.ndaction.NdActionHelper.ParamParser;

/**
 * 发送短信
 */
class SmsParser implements ParamParser {

	@Override
	public void parse(ActionParams actionParams, String param) {
		String[] params = TextUtils.split(param,",");
		// Fewer than two or more than three pieces set nothing.
		if (params != null && params.length >= 2 && params.length <= 3) {
			actionParams.putExtra("phone", 
					UrlUtils.unescape(params[0])); 
			actionParams.putExtra("conent", 
					UrlUtils.unescape(params[1])); 
			if (params.length == 3) {
				actionParams.setUrl(params[2]); 
			}
		}		
	}

}
