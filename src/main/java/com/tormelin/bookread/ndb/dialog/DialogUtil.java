package com.tormelin.bookread.ndb.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fenlevel.swreader.R;
import com.tormelin.changdulib.parser.ndb.ResultCallback;

/**
 * Small alert dialogs of the readers: errors, open failures, the sign-in question and single
 * choices.
 */
public final class DialogUtil {

	private DialogUtil() {
	}

	private static boolean canShow(Activity activity) {
		return activity != null && !activity.isFinishing();
	}

	/** An error message with an OK button. */
	public static void showError(Activity activity, String message) {
		if (!canShow(activity)) {
			return;
		}
		new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/** Says that the book at path could not be opened. */
	public static void showOpenFailDialog(Activity activity, String message, String path) {
		if (!canShow(activity)) {
			return;
		}
		new AlertDialog.Builder(activity).setTitle(path == null ? null : new java.io.File(path).getName())
				.setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * Asks the reader to sign in: callback gets true for yes, false for no or when the dialog is
	 * cancelled.
	 */
	public static void show(Activity activity, final ResultCallback<Boolean> callback) {
		if (!canShow(activity)) {
			return;
		}
		final boolean[] answered = new boolean[1];
		new AlertDialog.Builder(activity).setTitle(R.string.session_user_login)
				.setMessage(R.string.toast_msg_logintobuy)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						answered[0] = true;
						callback.onResult(Boolean.TRUE);
					}
				}).setNegativeButton(android.R.string.cancel, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						if (!answered[0]) {
							answered[0] = true;
							callback.onResult(Boolean.FALSE);
						}
					}
				}).show();
	}

	/** A list to pick one item from; callback gets the index picked. */
	public static void showSingleChoiceDialog(Activity activity, String[] items, int checkedIndex,
			final ResultCallback<Integer> callback) {
		if (!canShow(activity)) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setSingleChoiceItems(items, checkedIndex, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						callback.onResult(which);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}
