/*
 * Progress dialog on ChangduDialog's window context: it spins indefinitely and ignores taps
 * outside it.
 */
package com.tormelin.common.widget.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框：转圈或进度条，加上一行提示文字
 */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		super(ChangduDialog.windowContext(context));
		setIndeterminate(true);
		setCanceledOnTouchOutside(false);
	}
}
