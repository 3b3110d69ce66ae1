/*
 * On click, a named background thread sends the version-check request synchronously. It then posts
 * the outcome to the UI thread by calling the AboutActivity's onActivityResult directly with
 * request code 1. The result is RESULT_OK only when a non-empty download URL came back.
 */
package com.tormelin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.netreader.NetWriter;

/**
 * 关于页“检查更新”：向服务器询问新版本，结果按请求 1 交给 AboutActivity.onActivityResult（有新版本时带 "lastVersionUrl"）
 */
class CheckUpdateListener implements View.OnClickListener {
	/** 检查更新协议号 */
	private static final int ACT_CHECK_VERSION = 1010;

	final AboutActivity activity;

	CheckUpdateListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				VersionResponse reply = new NetRequest().pullSync(NetRequest.RequestType.ACT, ACT_CHECK_VERSION,
						new NetWriter().url(ACT_CHECK_VERSION), VersionResponse.class);
				// A null reply from a failed request and an empty URL are treated the same as up
				// to date: the extra is null and the result is RESULT_CANCELED.
				final boolean newer = reply != null && !TextUtils.isEmpty(reply.lastVersionUrl);
				final Intent data = new Intent().putExtra("lastVersionUrl", newer ? reply.lastVersionUrl : null);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activity.onActivityResult(1, newer ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
					}
				});
			}
		}, "CheckUpdate").start();
	}

	/** 检查更新的应答：新版本的下载地址，已是最新版本时为空 */
	public static class VersionResponse {
		String lastVersionUrl;

		/**
		 * If reader.check() fails, lastVersionUrl stays null, which the click handler treats as no
		 * update.
		 */
		public VersionResponse(byte[] data) {
			NetReader reader = new NetReader(data);
			if (reader.check()) {
				lastVersionUrl = reader.readString();
			}
		}
	}
}
