/*
 * A SuperWebViewClient for book store pages that adds nothing of its own; it only passes the
 * activity to the base class.
 */
package com.tormelin.zone;

import com.tormelin.BaseActivity;
import com.tormelin.common.view.SuperWebViewClient;

/**
 * 书城网页的WebViewClient：页面事件交给设置的WebClientListener，链接交给NdActionDispatcher
 */
public class NdWebViewClient extends SuperWebViewClient {

	public NdWebViewClient(BaseActivity baseActivity) {
		super(baseActivity);
	}
}
