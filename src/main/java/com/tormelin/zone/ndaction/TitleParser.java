/*
 * Sets the action URL to the unescaped argument when the argument is non-empty, without passing it
 * to NdActionHelper.parseUrlParams.
 */
package com.tormelin.zone.ndaction;

import android.text.TextUtils;

import com.tormelin.common.UrlUtils;
import com.tormelin.zone.ndaction.ActionUrlParser.ActionParams;
import com.tormelin.zone.ndaction.NdActionHelper.ParamParser;

class TitleParser implements ParamParser {

	@Override
	public void parse(ActionParams actionParams, String param) {
		if (!TextUtils.isEmpty(param)) { 
			actionParams.setUrl(
					UrlUtils.unescape(param)); 
		}					
	}

}
