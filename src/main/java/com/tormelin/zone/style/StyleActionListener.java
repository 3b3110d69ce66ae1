/*
 * Forwards a style view's action URL and bundle to activity.executeAction. It acts only when the
 * activity has a styleView and the URL is non-empty, and it ignores the style and view arguments.
 */
package com.tormelin.zone.style;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tormelin.netprotocol.NdDataConst.FormStyle;
import com.tormelin.zone.style.view.SuperStyleView;

class StyleActionListener implements SuperStyleView.OnStyleActionListener {
    final StyleActivity activity;

	StyleActionListener(StyleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStyleAction(FormStyle style, String url, View v, Bundle bundle) {
		if ((activity.styleView != null) && !TextUtils.isEmpty(url)) {
			activity.executeAction(url, bundle);
		}
	}

}
