package com.tormelin;

import com.tormelin.common.BrightnessRegulator;

/**
 * Base of the book readers (ViewerActivity and its subclasses): adds to BaseActivity the listen
 * mode flag set by the speech controller and the hook called once a chapter's content is shown.
 * The opening, paging and chapter hooks live in ViewerActivity.
 */
public abstract class TextReaderActivity extends BaseActivity {

	/**
	 * True while the speech controller reads the book aloud.
	 */
	private boolean listenMode = false;

	public void setListenMode(boolean listenMode) {
		this.listenMode = listenMode;
	}

	public boolean isListenMode() {
		return listenMode;
	}

	/**
	 * The reader's window takes the brightness of the settings (system, power saving or its own).
	 */
	@Override
	protected void onResume() {
		super.onResume();
		BrightnessRegulator.applyBrightness(this);
	}

	/**
	 * Called once the content of a chapter is shown.
	 */
	protected void onContentReady() {

	}
}
