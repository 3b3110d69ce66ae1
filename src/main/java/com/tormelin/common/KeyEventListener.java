package com.tormelin.common;

import android.view.KeyEvent;

/**
 * Answers of a confirm prompt: confirmed, cancelled, or a key pressed while it is shown.
 */
public interface KeyEventListener {
	void onCancel();

	void onConfirm();

	void onKeyEvent(int keyCode, KeyEvent keyEvent);
}
