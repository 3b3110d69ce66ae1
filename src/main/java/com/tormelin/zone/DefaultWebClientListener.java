/*
 * A WebClientListener whose callbacks do nothing. reloadUrl returns false, so it never asks for a
 * reload. It can stand in where no listener was set.
 */
package com.tormelin.zone;

import com.tormelin.common.view.SuperWebViewClient;

/**
 * 没有设置监听者时使用的网页事件监听：不做任何处理
 */
public class DefaultWebClientListener implements SuperWebViewClient.WebClientListener {

	@Override
	public void onLoadFinished() {
	}

	@Override
	public void onLoadStarted() {
	}

	@Override
	public void onLoadError() {
	}

	@Override
	public void onOverrideUrl() {
	}

	/**
	 * 不重新载入
	 */
	@Override
	public boolean reloadUrl(String url) {
		return false;
	}
}
