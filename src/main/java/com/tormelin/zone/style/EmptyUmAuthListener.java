/*
 * Authorization listener for the social sharing library whose start, error, complete and cancel
 * callbacks all do nothing. It fills a listener parameter without reacting to any outcome.
 */
package com.tormelin.zone.style;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

class EmptyUmAuthListener implements SocializeListeners.UMAuthListener {
    final StyleActivity activity;

	EmptyUmAuthListener(StyleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart(SHARE_MEDIA platform) {

	}

	@Override
	public void onError(SocializeException e, SHARE_MEDIA platform) {

	}

	@Override
	public void onComplete(Bundle value, SHARE_MEDIA platform) {
	}

	@Override
	public void onCancel(SHARE_MEDIA platform) {

	}
}
