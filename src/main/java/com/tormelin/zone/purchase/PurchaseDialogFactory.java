package com.tormelin.zone.purchase;

import android.app.Activity;
import android.view.View;

import com.tormelin.common.net.NetRequest;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.dialog.HintDialog;
import com.fenlevel.swreader.R;

/**
 * Builds and shows the chapter purchase prompt: the price text, buy/cancel buttons and a link to
 * the batch purchase page. With the automatic mode (1) on, a check box lets the reader keep
 * buying the next chapters without this prompt.
 */
public class PurchaseDialogFactory {

	public static final int MODE_AUTO = 1;

	public static HintDialog create(Activity activity, String message,
			HintDialog.ViewStateListener stateListener,
			HintDialog.ViewConfirmListener confirmListener,
			HintDialog.ViewCancelListener cancelListener,
			View.OnClickListener actionListener, NetRequest request,
			String bookId, String chapterId, int mode, int chapterIndex) {
		HintDialog dialog = new HintDialog(activity, activity.getString(R.string.purchase_tip), message);
		if (mode == MODE_AUTO) {
			dialog.addCheckBox(activity.getString(R.string.purchase_auto_next), !ClickGuard.isLocked(),
					stateListener);
		}
		if (actionListener != null) {
			dialog.addLink(activity.getString(R.string.purchase_batch), actionListener);
		}
		dialog.addButtons(activity.getString(R.string.btn_buy_now), confirmListener,
				activity.getString(R.string.cancel), cancelListener);
		dialog.setCancelable(ClickGuard.isDismissable());
		if (!activity.isFinishing()) {
			dialog.show();
		}
		return dialog;
	}
}
