/*
 * Lets the user move the current chapter to another source site. The background step asks the web
 * API for alternative sources of one chapter; the UI step parses the reply, lists the sources in a
 * single-choice dialog with the current site preselected, and hands the choice to
 * SourceSelectCallback.
 */
package com.tormelin.webbook;

import android.os.AsyncTask;

import com.tormelin.bookread.ndb.dialog.DialogUtil;
import com.tormelin.common.ToastUtil;
import com.tormelin.webbook.pojo.WebSourceList;
import com.google.gson.Gson;
import com.fenlevel.swreader.R;

class SourceChangeTask extends AsyncTask<Integer, Void, String> {

	final WebViewBookActivity activity;

	SourceChangeTask(WebViewBookActivity activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(Integer... params) {
		return fetchSourceList(params);
	}

	@Override
	protected void onPostExecute(String result) {
		showSourceDialog(result);
	}

	protected String fetchSourceList(Integer... params) {
		activity.showWaiting(R.string.hint_loading, true);

		String siteinfo = "";

		// A positive static mainChapterId, set by SourceSelectCallback after a switch, takes
		// priority; otherwise the activity's own chapterId names the chapter.
		if (WebViewBookActivity.mainChapterId > 0) {
			siteinfo = WebBookApi.requestInfo("changechaptersource", "bookid="
					+ activity.bookId + "&siteid=" + activity.siteId
					+ "&mainchapterid=" + WebViewBookActivity.mainChapterId);
		} else {
			siteinfo = WebBookApi.requestInfo("changechaptersource", "bookid="
					+ activity.bookId + "&siteid=" + activity.siteId
					+ "&mainchapterid=" + activity.chapterId);
		}

		return siteinfo;
	}

	protected void showSourceDialog(String siteInfo) {
		super.onPostExecute(siteInfo);

		activity.hideWaiting();
		int dialogSelectIndex = 0;
		Gson gson = new Gson();
		WebSourceList sourceLst = gson.fromJson(siteInfo, WebSourceList.class);

		int sourceCount = 0;
		if (sourceLst != null && sourceLst.result != null) {
			sourceCount = sourceLst.result.size();
		}

		if (sourceCount == 0) {
			ToastUtil.show(R.string.webbook_all_saving_data_error);
			return;
		}

		String[] items = new String[sourceCount];
		// If the current site is not among the sources, the dialog preselects the first item.
		for (int i = 0; i < sourceCount; i++) {
			items[i] = sourceLst.result.get(i).showsource;
			if (sourceLst.result.get(i).siteid.equals(activity.siteId))
				dialogSelectIndex = i;
		}

		SourceSelectCallback selectSource = new SourceSelectCallback(this,
				sourceLst);

		DialogUtil.showSingleChoiceDialog(activity, items, dialogSelectIndex, selectSource);
	}
}
