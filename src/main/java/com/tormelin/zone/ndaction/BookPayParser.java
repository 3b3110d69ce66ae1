/*
 * Splits a comma-separated payment argument into extras on ActionParams: item id, name, price and
 * pay URL, plus a book id at five pieces and a message at six. The three branches repeat the same
 * steps and differ only in how many trailing fields they add. Fewer than four pieces add nothing,
 * and an empty argument splits into no pieces.
 */
package com.tormelin.zone.ndaction;

import android.text.TextUtils;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.UrlUtils;
import com.tormelin.util.file.FileListing;
import com.tormelin.zone.ndaction.ActionUrlParser.ActionParams;
import com.tormelin.zone.ndaction.NdActionHelper.ParamParser;

import java.net.URLDecoder;

class BookPayParser implements ParamParser {

	@Override
	public void parse(ActionParams actionParams, String param) {
		String[] params = TextUtils.split(param,",");
		// Checks run from the longest count to the shortest, so six or more pieces take this
		// branch and any pieces past the sixth are ignored.
		if (params != null && params.length >= 6) {
	    	actionParams.putExtra("book_itemid", 
	    			UrlUtils.unescape(params[0])); 
	    	String name = null;
	    	// If decoding throws, the raw piece is kept so a malformed escape still yields a name,
	    	// which is then unescaped and normalized.
	    	try {
	    		name = URLDecoder.decode(params[1]);
	    	} catch (Exception e) {
	    		Logger.error(e);
	    		name = params[1];
	    	}
	    	actionParams.putExtra("book_name",
	    			FileListing.normalizeName(UrlUtils.unescape(name)));
	    	actionParams.putExtra("book_price", 
	    			UrlUtils.unescape(params[2])); 
	    	actionParams.putExtra("book_pay_url", 
	    			UrlUtils.unescape(params[3])); 
			// The book id is stored as it arrives, without unescaping.
			actionParams.putExtra("book_id",
					params[4]);
	    	// The sixth piece is also stored raw, under the recharge-message key.
	    	actionParams.putExtra("message_recharge_panda_coin", 
	    			params[5]); // message
		} else if (params != null && params.length >= 5) {
	    	actionParams.putExtra("book_itemid", 
	    			UrlUtils.unescape(params[0])); 
	    	String name = null;
	    	try {
	    		name = URLDecoder.decode(params[1]);
	    	} catch (Exception e) {
	    		Logger.error(e);
	    		name = params[1];
	    	}
	    	actionParams.putExtra("book_name",
	    			FileListing.normalizeName(UrlUtils.unescape(name)));
	    	actionParams.putExtra("book_price", 
	    			UrlUtils.unescape(params[2])); 
	    	actionParams.putExtra("book_pay_url", 
	    			UrlUtils.unescape(params[3])); 
			actionParams.putExtra("book_id",
					params[4]);
		} else if (params != null && params.length >= 4) {
	    	actionParams.putExtra("book_itemid", 
	    			UrlUtils.unescape(params[0])); 
	    	String name = null;
	    	try {
	    		name = URLDecoder.decode(params[1]);
	    	} catch (Exception e) {
	    		Logger.error(e);
	    		name = params[1];
	    	}
	    	actionParams.putExtra("book_name", 
	    			FileListing.normalizeName(UrlUtils.unescape(name)));
	    	actionParams.putExtra("book_price", 
	    			UrlUtils.unescape(params[2])); 
	    	actionParams.putExtra("book_pay_url", 
	    			UrlUtils.unescape(params[3])); 
		}					
	}

}
