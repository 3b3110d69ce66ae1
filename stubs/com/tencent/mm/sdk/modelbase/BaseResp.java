// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, the old package name): WeChat's answer to
// a request of the app (sign-in or share), with its error code.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public static class ErrCode {
		public static final int ERR_OK = 0;
		public static final int ERR_USER_CANCEL = -2;
		public static final int ERR_AUTH_DENIED = -4;
	}

	public int errCode;

	/** 1 sign-in (SendAuth), 2 share (send message to WeChat) */
	public abstract int getType();
}
