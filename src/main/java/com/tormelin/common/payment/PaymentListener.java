/*
 * Logs every payment result. Only on code 0 does it schedule a refresh of the home screen's user
 * info on that activity's UI thread; when no home instance exists, the result is only logged.
 */
package com.tormelin.common.payment;

import com.changdupay.core.PayManager;
import com.tormelin.changdulib.util.Logger;

/**
 * 支付结果监听：支付SDK返回结果后记录日志，成功时刷新首页的用户信息（余额）
 */
public class PaymentListener implements PayManager.PayListener {
	public static final int RESULT_SUCCESS = 0;

	@Override
	public void onPayResult(int resultCode, String message) {
		Logger.debug("pay result: " + resultCode + " " + message);
		final com.tormelin.home.Changdu home = com.tormelin.home.Changdu.instance;
		if (resultCode == RESULT_SUCCESS && home != null) {
			home.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					home.refreshUserInfo();
				}
			});
		}
	}
}
