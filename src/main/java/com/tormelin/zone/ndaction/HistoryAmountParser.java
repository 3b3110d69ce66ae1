/*
 * Stores the whole argument, unescaped, as the history amount extra, with no splitting or checks.
 */
package com.tormelin.zone.ndaction;

import com.tormelin.common.UrlUtils;
import com.tormelin.zone.ndaction.ActionUrlParser.ActionParams;
import com.tormelin.zone.ndaction.NdActionHelper.ParamParser;

class HistoryAmountParser implements ParamParser {

	@Override
	public void parse(ActionParams actionParams, String param) {
		actionParams.putExtra("history_amount", 
				UrlUtils.unescape(param));		
	}

}
