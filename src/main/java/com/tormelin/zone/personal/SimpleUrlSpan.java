/*
 * A clickable text span that holds one URL and, when clicked, passes it along with the clicked
 * view to its listener; with no listener a click does nothing.
 */
package com.tormelin.zone.personal;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 文字中的链接：点击时把链接交给监听者，由它决定如何打开
 */
public class SimpleUrlSpan extends ClickableSpan {

	/**
	 * 链接被点击
	 */
	public interface OnUrlClickListener {
		void onClick(String url, View widget);
	}

	private final String url;
	private final OnUrlClickListener listener;

	public SimpleUrlSpan(String url, OnUrlClickListener listener) {
		this.url = url;
		this.listener = listener;
	}

	public String getURL() {
		return url;
	}

	@Override
	public void onClick(View widget) {
		if (listener != null) {
			listener.onClick(url, widget);
		}
	}
}
