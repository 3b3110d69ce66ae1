/*
 * Sets the action's value to the argument only when it has no comma. An empty argument splits into
 * no pieces and sets nothing.
 */
package com.tormelin.zone.ndaction;

import android.text.TextUtils;

import com.tormelin.zone.ndaction.ActionUrlParser.ActionParams;
import com.tormelin.zone.ndaction.NdActionHelper.ParamParser;

class SingleParamParser implements ParamParser {

	@Override
	public void parse(ActionParams actionParams, String param) {
		String[] params = TextUtils.split(param,",");
		if (params != null && params.length == 1) {
			actionParams.setValue(params[0]);
		}		
	}

}
