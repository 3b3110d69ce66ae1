/*
 * Routes main-thread messages by their what code: 10000 runs a session check and 10001 an
 * account-login check. Any other code goes to the default Handler.
 */
package com.tormelin.home;

/**
 * 主消息处理器
 */
class MainMessageHandler extends android.os.Handler {
	final Changdu host;

	MainMessageHandler(Changdu mainview) {
		host = mainview;
	}

	@Override
	public void handleMessage(android.os.Message msg) {
		switch (msg.what) {
			case 10000:
				host.checkSession();
				break;
			case 10001:
				host.checkAccountLogin();
				break;
			default:
				super.handleMessage(msg);
				break;
		}
	}
}
