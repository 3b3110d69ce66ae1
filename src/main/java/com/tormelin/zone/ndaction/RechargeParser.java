/*
 * Parses a recharge argument into extras. The whole argument, decoded and unescaped, is first
 * stored as the message; if decoding throws, this is skipped with a log. The first comma piece is
 * then the pid. Pid "1" stores the Base64-decoded second piece. Pid "2" reads fields from a Base64
 * JSON second piece plus an optional third SMS code piece.
 */
package com.tormelin.zone.ndaction;

import android.text.TextUtils;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil2;
import com.tormelin.common.UrlUtils;
import com.tormelin.zone.codec.Base64Coder;
import com.tormelin.zone.ndaction.ActionUrlParser.ActionParams;
import com.tormelin.zone.ndaction.NdActionHelper.ParamParser;

import java.net.URLDecoder;

import org.json.JSONObject;

class RechargeParser implements ParamParser {

	@Override
	public void parse(ActionParams actionParams, String param) {
		try {
			actionParams.putExtra("message_recharge_panda_coin", 
					UrlUtils.unescape(URLDecoder.decode(param)));
		} catch (Exception e) {
			Logger.error(e);
		}		
		if (!StringUtil2.isEmpty(param)) {
			String[] p = TextUtils.split(param, ",");
			// 0. code
			// 1. params
			if (p != null && p.length >= 2) {
				String pid = UrlUtils.unescape(p[0]);
				actionParams.putExtra("rechargepandacoin_pid", pid);
				if ("1".equals(pid)) {
					Logger.debug("alipayParams: "
							+ p[1]);
					// The bytes become a String in the platform default charset. Here unescaping
					// happens after Base64 decoding, whereas the pid "2" branch unescapes before
					// decoding.
					String params = new String(
							Base64Coder.decode(
									p[1]));
					Logger.debug("alipayParams(Base64): "
							+ params);
					actionParams.putExtra("rechargepandacoin_params", 
							UrlUtils.unescape(params));
				} else if ("2".equals(pid)) {
					//联通支付
						
					try {
						// A missing JSON key throws and is logged. Keys already stored stay, and
						// the keys after the missing one are left unset.
						JSONObject obj = new JSONObject(new String(Base64Coder.decode(
								UrlUtils.unescape(p[1]))));
						if (obj != null) {
							actionParams.putExtra("unicom_user_code", 
									obj.getString("userCode")); 

							actionParams.putExtra("unicom_order_id", 
									obj.getString("orderId")); 

							actionParams.putExtra("unicom_pay_code",
									obj.getString("payCode")); 

							actionParams.putExtra("unicom_product_desc",
									obj.getString("productDesc")); 

							actionParams.putExtra("unicom_product_id",
									obj.getString("productId")); 
						}
					} catch (Exception e) {
						Logger.error(e);
					}
					// The SMS code is read even when the JSON step failed.
					if (p.length >= 3) {
						actionParams.putExtra("unicom_sms_code", 
								UrlUtils.unescape(p[2])); 
					}
				}
			}
		}		
	}

}
