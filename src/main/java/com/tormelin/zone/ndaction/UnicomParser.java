/*
 * Stores the unescaped first comma piece as the pid. For pid "2", the optional second and third
 * pieces, unescaped, become the user code and pay code extras. Any other pid stores only the pid.
 */
package com.tormelin.zone.ndaction;

import android.text.TextUtils;

import com.tormelin.changdulib.util.StringUtil2;
import com.tormelin.common.UrlUtils;
import com.tormelin.zone.ndaction.ActionUrlParser.ActionParams;
import com.tormelin.zone.ndaction.NdActionHelper.ParamParser;

class UnicomParser implements ParamParser {

	@Override
	public void parse(ActionParams actionParams, String param) {
		if (!StringUtil2.isEmpty(param)) {
			String[] p = TextUtils.split(param, ",");
			// 0. code
			// 1. params
			if (p != null && p.length >= 1) {
				String pid = UrlUtils.unescape(p[0]);
				actionParams.putExtra("rechargepandacoin_pid", pid);
				if ("2".equals(pid)) { //联通
					// Each extra is guarded by its own length check, so two pieces set the user
					// code without a pay code.
					if (p.length >= 2) {
						actionParams.putExtra("unicom_user_code",
								UrlUtils.unescape(p[1]));
					}
					if (p.length >= 3) {
						actionParams.putExtra("unicom_pay_code",
								UrlUtils.unescape(p[2])); 
					}
				}
			}
		}		
	}

}
