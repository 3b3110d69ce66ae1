// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, the old package name): a request from
// WeChat to the app. The app receives none in this stand-in (see IWXAPI).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public abstract int getType();
}
