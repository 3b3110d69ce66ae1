/*
 * Requires exactly two comma pieces, a name and a download URL. Each is percent-decoded and then
 * unescaped, and the name is normalized by FileListing.normalizeName. Decoding happens after the
 * split, so an encoded comma survives inside a piece.
 */
package com.tormelin.zone.ndaction;

import android.text.TextUtils;

import com.tormelin.common.UrlUtils;
import com.tormelin.util.file.FileListing;
import com.tormelin.zone.ndaction.ActionUrlParser.ActionParams;
import com.tormelin.zone.ndaction.NdActionHelper.ParamParser;

import java.net.URLDecoder;

class SoftwareParser implements ParamParser {

	@Override
	public void parse(ActionParams actionParams, String param) {
		String[] params = TextUtils.split(param,",");
		if(params != null && params.length == 2){
			actionParams.putExtra("software_name",
					FileListing.normalizeName(UrlUtils.unescape(URLDecoder.decode(params[0]))));
			actionParams.putExtra("software_url", 
					UrlUtils.unescape(URLDecoder.decode(params[1])));
		}
	}

}
