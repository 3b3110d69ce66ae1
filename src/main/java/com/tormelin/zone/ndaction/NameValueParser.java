/*
 * Splits the argument at its first comma into the action URL and an unescaped argument. Commas
 * after the first stay inside the argument.
 */
package com.tormelin.zone.ndaction;

import com.tormelin.common.UrlUtils;
import com.tormelin.zone.ndaction.ActionUrlParser.ActionParams;
import com.tormelin.zone.ndaction.NdActionHelper.ParamParser;

class NameValueParser implements ParamParser {

	@Override
	public void parse(ActionParams actionParams, String param) {
		int index = param.indexOf(',');
		// An index of 0 (leading comma) or -1 (no comma) stores the whole string as the URL.
		if (index > 0) {
			actionParams.setUrl(param.substring(0, index)); 
			actionParams.setArgument(
					UrlUtils.unescape(param.substring(index + 1))); 
		} else {
			actionParams.setUrl(param); 
		}
	}

}
