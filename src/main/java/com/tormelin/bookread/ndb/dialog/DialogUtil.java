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

	/**
	 * Asks for a chapter number (counted from 1); callback gets the chapter index, or nothing
	 * when the dialog is cancelled or the text is not a number above 0.
	 */
	public static void showChapterSelect(Activity activity, final ResultCallback<Integer> callback) {
		if (!canShow(activity)) {
			return;
		}
		final android.widget.EditText input = new android.widget.EditText(activity);
		input.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
		new AlertDialog.Builder(activity).setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							int number = Integer.parseInt(input.getText().toString().trim());
							if (number > 0) {
								callback.onResult(number - 1);
							}
						} catch (NumberFormatException e) {
							// not a number: nothing to open
						}
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}
