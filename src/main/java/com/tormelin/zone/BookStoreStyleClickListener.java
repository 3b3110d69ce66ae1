/*
 * Routes a click on a book store style view by its resolved pass-through url. ndaction links other
 * than readbyte go to the activity's openNdAction. readbyte links and links containing actionid=
 * open a StyleActivity. Any other link is formatted and opens in ShowInfoBrowserActivity.
 */
package com.tormelin.zone;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tormelin.AbstractActivityGroup;
import com.tormelin.common.UrlUtils;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.zone.style.StyleActivity;
import com.tormelin.zone.style.ZoneStyleManager;
import com.tormelin.zone.style.view.SuperStyleView;

/**
 * 书城页面里的点击：readbyte 及带 ActionID 的地址在新的样式页打开，其他 ndaction 交给
 * NdActionDispatcher，普通网页在书城浏览器里打开。
 */
class BookStoreStyleClickListener implements SuperStyleView.OnStyleClickListener {
	private final BookStoreActivity activity;

	BookStoreStyleClickListener(BookStoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStyleClick(NdDataConst.FormStyle formStyle, String passThrough, View clickView, Bundle bundle) {
		// An empty pass-through opens nothing.
		if (TextUtils.isEmpty(passThrough)) {
			return;
		}
		String url = ZoneStyleManager.passThrough(passThrough);
		// Matching uses a trimmed, lower-cased copy so that "NdAction:" still matches, while the
		// url passed on keeps its own case.
		String lowerUrl = url.trim().toLowerCase();
		if (lowerUrl.startsWith("ndaction:") && !lowerUrl.startsWith("ndaction:readbyte")) {
			activity.openNdAction(url);
			return;
		}
		Class<?> target = StyleActivity.class;
		if (!lowerUrl.startsWith("ndaction:") && !lowerUrl.contains("actionid=")) {
			target = ShowInfoBrowserActivity.class;
			url = UrlUtils.formatUrl(url);
		}
		Bundle b = new Bundle();
		if (bundle != null) {
			b.putAll(bundle);
			// data_cache is removed from the copy only; the caller's bundle is left unchanged.
			b.remove("data_cache");
		}
		b.putString("code_visit_url", url);
		b.putBoolean("from_book_shop", true);
		AbstractActivityGroup.ActivityGroupHelper.launchGroupActivity(activity,
				target.asSubclass(android.app.Activity.class), b, Intent.FLAG_ACTIVITY_NEW_TASK);
	}
}
