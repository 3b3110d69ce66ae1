package com.tormelin.recharge.zyrecharge;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the carrier (China Unicom) SMS billing bridge of the info browser (carrier
 * service, not available). The page's script can ask for a billing SMS; nothing is sent and
 * nothing is charged: each request is only recorded and answered unpaid.
 */
public class ChinaUnicomRechargeHelper {
	/** Name under which the bridge is given to the page's script. */
	public static final String JS_NAME = "unicomRecharge";

	private final List<String> requests = new ArrayList<String>();
	private boolean registered;

	public ChinaUnicomRechargeHelper(Activity activity) {
	}

	public void regisiterSendSmsInterface(WebView webView) {
		if (webView != null) {
			webView.addJavascriptInterface(this, JS_NAME);
			registered = true;
		}
	}

	/** Called by the page: records the SMS that would bill, sends none. Returns false: unpaid. */
	@JavascriptInterface
	public boolean sendSms(String address, String content) {
		requests.add(address + ":" + content);
		return false;
	}

	public List<String> getRequests() {
		return requests;
	}

	public boolean isRegistered() {
		return registered;
	}

	public void unregisterReceiver() {
		registered = false;
	}
}
