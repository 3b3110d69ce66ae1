/*
 * Starts the download service with the app name and download URL from a software link. Both must
 * be non-empty, or the action fails with -1.
 */
package com.tormelin.zone.ndaction;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.ApplicationInit;
import com.tormelin.common.PushAppDownloadService;

/**
 * ndaction:software(应用名,下载地址)：在通知栏下载推荐的应用，完成后点击安装
 */
public class SoftwareNdAction extends ActionUrlParser {

	@Override
	public String getActionName() {
		return "software";
	}

	@Override
	protected int handleAction(WebView holder, ActionParams params, NdActionHandler handler) {
		return handleAsync(params, handler, true);
	}

	@Override
	protected int handleAsync(ActionParams params, NdActionHandler handler, boolean fromWebView) {
		String name = params.getParameter("software_name");
		String url = params.getParameter("software_url");
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(url)) {
			return -1;
		}
		// Without a current Activity the application context starts the service, so the download
		// does not need an open screen.
		Context context = getActivity() != null ? getActivity() : ApplicationInit.appContext;
		Intent intent = new Intent(context, PushAppDownloadService.class);
		intent.putExtra(PushAppDownloadService.EXTRA_APP_NAME, name);
		intent.putExtra(PushAppDownloadService.EXTRA_DOWNLOAD_URL, url);
		context.startService(intent);
		return 0;
	}
}
