/*
 * A dialog that can run an ActionRunnable on a background thread while it is shown and dismiss
 * itself when that work ends. The constructor creates a WaitThread only when a callback is given,
 * and show() starts it. The cancel button calls WaitThread.cancel, which clears the running flag
 * and calls the callback's runAction. showConfirm builds a plain dialog with up to two buttons and
 * no background work.
 */
package com.tormelin.payment;

import android.content.Context;
import android.content.DialogInterface;

import com.tormelin.common.widget.dialog.ChangduDialog;
import com.fenlevel.swreader.R;

public class PaymentDialog extends ChangduDialog {
	WaitThread waitThread;
	
	public PaymentDialog(Context context, ActionRunnable callback) {
		super(context);
		if (callback != null) {
			waitThread = new WaitThread(callback);
		}
	}
	
	public static void showMessage(Context context, String title, String message, boolean cancelable,
			ActionRunnable callback)
	{
		PaymentDialog dialog = new PaymentDialog(context, callback);
		if (title != null) {
			dialog.setTitle(title);
		}
		dialog.setCancelable(cancelable);
		dialog.setMessage(message);
		// Only a cancelable dialog gets a cancel button; -2 is the value of
		// DialogInterface.BUTTON_NEGATIVE.
		if (cancelable) {
			dialog.setButton(-2, context.getText(R.string.cancel), new CancelPaymentListener());
		}
		dialog.show();
	}
	
	public static void showConfirm(Context context, String title, String message,
			String okButton, DialogInterface.OnClickListener okListener, String cancelButton,
			DialogInterface.OnClickListener cancelListener)
	{
		PaymentDialog dialog = new PaymentDialog(context, null);
		if (title != null) {
			dialog.setTitle(title);
		}
		dialog.setMessage(message);
		if (okButton != null) {
			dialog.setButton(-1, okButton, okListener);
		}
		// Whether the dialog is cancelable follows whether a cancel label was given.
		if (cancelButton != null) {
			dialog.setCancelable(true);
			dialog.setButton(-2, cancelButton, cancelListener);
		} else {
			dialog.setCancelable(false);
		}
		dialog.show();
	}
	
	@Override
	public void show() {
		// The thread is started before the dialog appears; because a Thread can be started only
		// once, show() may be called at most once on a dialog built with a callback.
		if (waitThread != null) {
			waitThread.start();
		}
		super.show();
	}
	
	/** Runs the callback in the background and dismisses the dialog once it has finished. */
	class WaitThread extends Thread {
		private ActionRunnable callback;
		private boolean running;
		
		public WaitThread(ActionRunnable callback) {
			this.callback = callback;
			this.running = true;
		}

		@Override
		public void run() {
			try {
				if (running && callback != null) {
					callback.run();
				}
			} finally {
				// dismiss() is in finally so the dialog closes even when the callback throws.
				dismiss();
			}
			running = false;
		}
		
		public void cancel() {
			running = false;
			if (callback != null) {
				callback.runAction();
			}
		}
	}
}
