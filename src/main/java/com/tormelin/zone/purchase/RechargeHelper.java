package com.tormelin.zone.purchase;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.changdupay.app.PaymentManager;
import com.changdupay.recharge.PaymentLauncher;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.data.ImageLoader;
import com.tormelin.common.widget.dialog.ChangduDialog;
import com.tormelin.zone.sessionmanage.SessionCallback;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.fenlevel.swreader.R;

/**
 * Recharge when the balance does not cover a purchase: after the reader agrees, the signed-in
 * session is handed to the payment SDK's recharge screen. When no recharge screen can be opened
 * (not signed in, or the SDK declines) the fail callback hears of it.
 */
public class RechargeHelper {

	public interface FailCallback {
		void onFailed();
	}

	private static final RechargeHelper INSTANCE = new RechargeHelper();

	public static RechargeHelper getInstance() {
		return INSTANCE;
	}

	/**
	 * @param confirmFirst true asks first with the server's message; cancel goes to cancelListener
	 */
	public void recharge(final Activity activity, ImageLoader imageLoader, ResultMessage result,
			DialogInterface.OnClickListener cancelListener, final FailCallback failCallback,
			boolean confirmFirst) {
		if (!confirmFirst) {
			launch(activity, failCallback);
			return;
		}
		String message = result != null ? result.getMessage() : null;
		ChangduDialog.AlertDialogBuilder builder = new ChangduDialog.AlertDialogBuilder(activity);
		builder.setTitle(R.string.hite_humoral);
		if (!TextUtils.isEmpty(message)) {
			builder.setMessage(message);
		} else {
			builder.setMessage(R.string.usergrade_recharge);
		}
		builder.setPositiveButton(R.string.usergrade_recharge, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				launch(activity, failCallback);
			}
		});
		builder.setNegativeButton(R.string.cancel, cancelListener);
		builder.show();
	}

	void launch(Activity activity, FailCallback failCallback) {
		SessionCallback session = SessionManager.getSession();
		boolean launched = false;
		if (SessionManager.isLoggedIn() && session != null && session.getUserId() > 0) {
			PaymentManager.getInstance().userInfo.accountName = session.getAccount();
			PaymentManager.getInstance().userInfo.sessionId = session.getSessionId();
			PaymentManager.getInstance().userInfo.balance = session.getBalance();
			PaymentManager.getInstance().userInfo.giftBalance = session.getGiftBalance();
			PaymentManager.getInstance().userInfo.userId = session.getUserId();
			launched = PaymentLauncher.launch(activity);
		}
		if (!launched && failCallback != null) {
			failCallback.onFailed();
		}
	}
}
