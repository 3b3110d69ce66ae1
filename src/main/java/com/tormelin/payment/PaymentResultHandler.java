/*
 * Shows payment and download state dialogs for a PaymentAction and routes UI work through its own
 * message handler. Button listeners and methods such as notifyBuySuccess post numbered messages to
 * messageHandler, which passes each one to processMessage on the handler's thread. processMessage
 * builds the dialog for that message and, for the success messages and MSG_CALLBACK, invokes the
 * action's callback. handleDownloadState is the static entry that shows a state dialog when an
 * action's path names a known download state.
 */
package com.tormelin.payment;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.gsm.SmsManager;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.XmlUtils;
import com.tormelin.common.widget.dialog.ChangduDialog;
import com.tormelin.util.DeviceInfo;
import com.fenlevel.swreader.R;

import org.w3c.dom.Element;

public class PaymentResultHandler extends PaymentAction {
	private static final int MSG_BUY_SUCCESS = 41;
	private static final int MSG_ERROR = 42;
	private static final int MSG_CALLBACK = 43;
	private static final String STATE_DOWNLOAD_SMS = "downloadsms";
	private static final String STATE_DOWNLOAD_BIND_CASH = "downloadbindcash";
	private static final String STATE_DOWNLOAD_CASH = "downloadcash";
	private static final String STATE_DOWNLOAD_PAYING = "downloadpaying";
	private static final String STATE_DOWNLOAD_FAIL = "downloadfail";
	private static final String STATE_SESSION_ERROR = "sessionerror";
	private static final int MSG_SHOW_PURCHASE = 11;
	private static final int MSG_PURCHASE_CLICKED = 12;
	private static final int MSG_SHOW_PURCHASE_DEDUCT = 21;
	private static final int MSG_PASSWORD_PROMPT = 22;
	private static final int MSG_PASSWORD_ENTERED = 23;
	private static final int MSG_RESERVED_31 = 31;
	private static final int MSG_ORDER_SUCCESS = 32;
	private static final int MSG_ERROR_RESPONSE = 33;
	/**
	 * Action paths that handleDownloadState accepts; only downloadpaying and downloadfail produce
	 * a dialog in showStateDialog.
	 */
	private static final String[] downloadStates = new String[] {
		STATE_DOWNLOAD_SMS, STATE_DOWNLOAD_BIND_CASH, STATE_DOWNLOAD_CASH,
		STATE_DOWNLOAD_PAYING, STATE_DOWNLOAD_FAIL, STATE_SESSION_ERROR
	};
	private String deviceIdA;
	private String deviceIdB;
	Handler messageHandler;

	public PaymentResultHandler(PaymentAction action) {
		super(action);
		deviceIdA = DeviceInfo.getPrimaryId();
		deviceIdB = DeviceInfo.getSecondaryId();
		// Built with the no-arg Handler constructor, so this object must be created on a thread
		// with a Looper, and messages run on that thread.
		messageHandler = new MessageHandler();
	}
	
	/**
	 * Shows a cancelable message dialog for downloadpaying or downloadfail; sessionerror and the
	 * other states show nothing.
	 */
	public void showStateDialog() {
		String state = actionPath;
		if (!state.equals(STATE_SESSION_ERROR)) {
			if (state.equals(STATE_DOWNLOAD_PAYING)) {
				String title = getString(R.string.doing);
				String message = getString(R.string.wait_for_order);
				PaymentDialog.showMessage(context, title, message, true, null);
				return;
			}
			
			if (state.equals(STATE_DOWNLOAD_FAIL)) {
				String title = getString(R.string.error);
				String message = getString(R.string.download_fail);
				PaymentDialog.showMessage(context, title, message, true, null);
			} else if (state.equals("download")) {
				
			}
		}
	}
	
	public static boolean handleDownloadState(PaymentAction action) {
		boolean handled = false;
		// The action must be non-null, report isAction, and have a path in downloadStates; a new
		// handler is built just to show the dialog.
		if (action != null && action.isAction() && containsString(action.actionPath, downloadStates)) {
			new PaymentResultHandler(action).showStateDialog();
			handled = true;
		}
		return handled;
	}
	
	private void invokeCallback() {
		// A null callback is skipped, so messages 41, 32 and 43 then only show their dialogs or do
		// nothing.
		if (callback != null) {
			callback.onAction();
		}
	}
	
	private void notifyBuySuccess() {
		messageHandler.sendEmptyMessage(MSG_BUY_SUCCESS);
	}

	private void showErrorDetail(String erroCode, Element element) {
		// Builds the error code, the resultState description and the resultState/errorList/error
		// text, one per line, and posts them as MSG_ERROR.
		StringBuilder errorMessage = new StringBuilder(getString(R.string.error_code));
		errorMessage.append(erroCode).append("\n");
		errorMessage.append(XmlUtils.getText(element, "resultState/description")).append("\n");
		errorMessage.append(XmlUtils.getText(element, "resultState/errorList/error"));
		messageHandler.sendMessage(messageHandler.obtainMessage(MSG_ERROR, errorMessage.toString()));
	}
	
	public static void sendSms(Context context, String receiver, String info) {
		// The sent intent is a broadcast PendingIntent for an empty Intent; any Throwable, such as
		// a SecurityException, is logged and swallowed.
		try {
			SmsManager.getDefault().sendTextMessage(receiver, null, info,
					PendingIntent.getBroadcast(context, 0, new Intent(), 0), null);
		} catch (Throwable e) {
			Logger.error(e);
		}
	}

	public void processMessage(Message message) {
		Logger.debug(Integer.valueOf(message.what));
		switch (message.what) {
		// This case and MSG_SHOW_PURCHASE_DEDUCT build the same balance and price text from the
		// XML element in msg.obj; they differ only in the purchase button, which posts 12 here and
		// asks for a password there.
		case MSG_SHOW_PURCHASE: {
			Element element = (Element) message.obj;
			String balance = XmlUtils.getText(element, "balance");
			String price = XmlUtils.getText(element, "price");
			String text = new StringBuilder(String.valueOf(getString(R.string.account_balance))).append(balance)
					.append("\n").append(getString(R.string.book_price)).append(price).append("\n\n")
					.append(getString(R.string.deduct_tips)).toString();
			new ChangduDialog.AlertDialogBuilder(context).setTitle(R.string.purchase_tip).setMessage(text)
					.setPositiveButton(R.string.purchase, new PurchaseListener(this))
					.setNegativeButton(R.string.cancel, null).show();
			break;
		}
		case MSG_SHOW_PURCHASE_DEDUCT: {
			Element element = (Element) message.obj;
			String balance = XmlUtils.getText(element, "balance");
			String price = XmlUtils.getText(element, "price");
			String text = new StringBuilder(String.valueOf(getString(R.string.account_balance))).append(balance)
					.append("\n").append(getString(R.string.book_price)).append(price).append("\n\n")
					.append(getString(R.string.deduct_tips)).toString();
			new ChangduDialog.AlertDialogBuilder(context).setTitle(R.string.purchase_tip).setMessage(text)
					.setPositiveButton(R.string.purchase, new PasswordPromptListener(this))
					.setNegativeButton(R.string.cancel, null).show();
			break;
		}
		case MSG_PASSWORD_PROMPT:
			PromptDialog.show(context, getString(R.string.hite_humoral),
					getString(R.string.pay_password_tip), null, new PasswordCallback(this),
					new PasswordValidator(this));
			break;
		case MSG_ORDER_SUCCESS: {
			new ChangduDialog.AlertDialogBuilder(context).setTitle(R.string.hite_humoral).setMessage(R.string.order_success_tip)
					.setPositiveButton(R.string.close, new CloseListener(this)).show();
			// The callback runs as soon as the dialog is shown; pressing close posts MSG_CALLBACK
			// and runs it a second time.
			invokeCallback();
			break;
		}
		case MSG_ERROR_RESPONSE: {
			// The dialog shows the element's error text, and its close button adds no action.
			String error = XmlUtils.getText((Element) message.obj, "error");
			new ChangduDialog.AlertDialogBuilder(context).setTitle(R.string.hite_humoral).setMessage(error)
					.setPositiveButton(R.string.close, new EmptyClickListener(this)).show();
			break;
		}
		case MSG_BUY_SUCCESS: {
			new ChangduDialog.AlertDialogBuilder(context).setTitle(R.string.hite_humoral).setMessage(R.string.buy_success)
					.setPositiveButton(R.string.common_btn_confirm, new CloseAfterBuyListener(this)).show();
			invokeCallback();
			break;
		}
		case MSG_ERROR: {
			new ChangduDialog.AlertDialogBuilder(context).setTitle(R.string.error).setMessage((String) message.obj)
					.setNegativeButton(R.string.close, null).show();
			break;
		}
		case MSG_CALLBACK:
			invokeCallback();
			break;
		default:
			break;
		}
	}
	
	private class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message message)
		{
			// Each message is handed to the outer processMessage.
			PaymentResultHandler.this.processMessage(message);
		}
	}
}
