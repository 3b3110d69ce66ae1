package com.tormelin.bookread.text.textpanel;

import android.os.Message;

/**
 * What a chapter load put off while a page turn runs: the load message to handle once the
 * turn ends, the data of the panel to show with the chapter, and the flags of the request
 * (auto scroll, jump from a bookmark, and the jump state).
 */
public class PanelItem {
	private final Object panelData;
	private Message message;
	private boolean autoScroll;
	private boolean bookmarkJump;
	private int jumpZero;

	public PanelItem(Object panelData) {
		this.panelData = panelData;
	}

	public Object getPanelData() {
		return panelData;
	}

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	public boolean isAutoScroll() {
		return autoScroll;
	}

	public void setAutoScroll(boolean autoScroll) {
		this.autoScroll = autoScroll;
	}

	public boolean isBookmarkJump() {
		return bookmarkJump;
	}

	public void setBookmarkJump(boolean bookmarkJump) {
		this.bookmarkJump = bookmarkJump;
	}

	public int getJumpZero() {
		return jumpZero;
	}

	public void setJumpZero(int jumpZero) {
		this.jumpZero = jumpZero;
	}
}
