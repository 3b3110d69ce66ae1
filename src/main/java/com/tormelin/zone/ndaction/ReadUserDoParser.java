/*
 * Stores the first comma piece, unescaped, as the URL extra and passes it raw to
 * NdActionHelper.parseUrlParams. The type comes from the second piece when one is present,
 * otherwise from the first acttype pair in the stored URL.
 */
package com.tormelin.zone.ndaction;

import android.text.TextUtils;

import com.tormelin.common.UrlUtils;
import com.tormelin.zone.ndaction.ActionUrlParser.ActionParams;
import com.tormelin.zone.ndaction.NdActionHelper.ParamParser;

class ReadUserDoParser implements ParamParser {

	@Override
	public void parse(ActionParams actionParams, String param) {
		String[] params = TextUtils.split(param,",");
		if (params != null && params.length >= 1) {
			/*
			 * 0. 链接 
			 * 1. 类型
			 */
			actionParams.putExtra("readuserdo_url", 
					UrlUtils.unescape(params[0])); 
			
			NdActionHelper.parseUrlParams(actionParams,
					params[0]); 

			if (params.length >= 2) {
				actionParams.putExtra("readuserdo_type", 
						UrlUtils.unescape(params[1])); 
			} else {
				// Reads readuserdo_url back through getParameter and splits it on "&". For
				// "a=1&acttype=5" the type becomes "5". The loop stops at the first acttype entry
				// even if that entry has no value.
				String url = actionParams.getParameter("readuserdo_url");
				if (!TextUtils.isEmpty(url)) {
					String[] urlParams = TextUtils.split(url, "&");
					if (urlParams != null && urlParams.length > 0) {
						for (String p : urlParams) {
							if (!TextUtils.isEmpty(p) && p.startsWith("acttype")) {
								String[] paramSplit = TextUtils.split(p, "=");
								if (paramSplit != null && paramSplit.length >= 2) {
									actionParams.putExtra("readuserdo_type", 
											paramSplit[1]); 
								}
								break;
							}
						}
					}
				}
			}

		}		
	}

}
