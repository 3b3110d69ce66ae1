/*
 * Runs WebBookSettings.refreshSiteConfig off the main thread; the task has no result and no
 * onPostExecute.
 */
package com.tormelin.zone;

import android.os.AsyncTask;

import com.tormelin.webbook.WebBookSettings;

/**
 * 离开书城时在后台刷新网络书的站点配置（每天一次，WebBookSettings.refreshSiteConfig），
 * 供网络书下载章节时使用。
 */
class WebBookConfigTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		WebBookSettings.refreshSiteConfig();
		return null;
	}
}
