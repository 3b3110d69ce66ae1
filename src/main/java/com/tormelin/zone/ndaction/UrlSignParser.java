/*
 * Sets the action URL to the argument signed by NetWriter.urlSign, while
 * NdActionHelper.parseUrlParams gets the unsigned argument; an empty argument is skipped.
 */
package com.tormelin.zone.ndaction;

import android.text.TextUtils;

import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.ndaction.ActionUrlParser.ActionParams;
import com.tormelin.zone.ndaction.NdActionHelper.ParamParser;

class UrlSignParser implements ParamParser {

	@Override
	public void parse(ActionParams actionParams, String param) {
		if (!TextUtils.isEmpty(param)) { 
			actionParams.setUrl(
					NetWriter.urlSign(param)); 
			NdActionHelper.parseUrlParams(actionParams,
					param); 
		}		
	}

}
