// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, the old package name): the sign-in
// answer, carrying the authorization code the app trades for an access token.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

	public static class Resp extends BaseResp {
		public String code;

		@Override
		public int getType() {
			return 1;
		}
	}
}
