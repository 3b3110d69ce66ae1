/*
 * Sets the action URL to the unescaped argument and passes the raw argument to
 * NdActionHelper.parseUrlParams. An empty or null argument changes nothing.
 */
package com.tormelin.zone.ndaction;

import android.text.TextUtils;

import com.tormelin.common.UrlUtils;
import com.tormelin.zone.ndaction.ActionUrlParser.ActionParams;
import com.tormelin.zone.ndaction.NdActionHelper.ParamParser;

class PlainParser implements ParamParser {

	@Override
	public void parse(ActionParams actionParams, String param) {
		if (!TextUtils.isEmpty(param)) { 
			actionParams.setUrl(
					UrlUtils.unescape(param)); 
			NdActionHelper.parseUrlParams(actionParams,
					param); 
		}					
	}

}
