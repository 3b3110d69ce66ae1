package com.tormelin.zone.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.R;

import java.util.List;

/**
 * The prompt shown when an online chapter must be bought before it is read: the price text, the
 * batch purchase choices (each a link carrying its MulityWMLInfo as tag), and buy/cancel. When the
 * server allows automatic purchase, a check box lets the reader buy the next chapters without
 * this prompt. The request, book id and resource type are those of the chapter being bought.
 */
public class ZoneDialogHelper {

	private ZoneDialogHelper() {
	}

	public static HintDialog createDialog(Activity activity, String message,
			HintDialog.ViewStateListener checkedListener, HintDialog.ViewConfirmListener confirmListener,
			HintDialog.ViewCancelListener cancelListener, View.OnClickListener optionListener,
			NetRequest request, String bookId, int resType, boolean autoBuy,
			List<ProtocolData.MulityWMLInfo> options) {
		HintDialog dialog = new HintDialog(activity, activity.getString(R.string.purchase_tip),
				message == null ? "" : message);
		if (autoBuy) {
			dialog.addCheckBox(activity.getString(R.string.purchase_auto_next), !ClickGuard.isLocked(),
					checkedListener);
		}
		if (options != null) {
			for (ProtocolData.MulityWMLInfo info : options) {
				if (info == null || TextUtils.isEmpty(info.title)) {
					continue;
				}
				TextView link = dialog.addLink(info.title, optionListener);
				link.setTag(info);
			}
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
