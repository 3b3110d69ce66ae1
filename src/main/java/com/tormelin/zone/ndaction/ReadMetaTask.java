/*
 * Checks in the background whether the action can resolve local files for the request, then on the
 * main thread chooses the next step. It calls startBackgroundLoad when the files resolve and
 * onPrepareRead otherwise. The action's handler gets code 1 before the work when the waiting mode
 * is 0. After the work it gets code 3 after 800 ms on a current click, or code 0 at once when the
 * click is stale.
 */
package com.tormelin.zone.ndaction;

import android.os.AsyncTask;

import com.tormelin.zone.ndaction.ActionUrlParser.ActionParams;

class ReadMetaTask extends AsyncTask<String, Integer, Integer> {
	
	private final static int RESULT_SUCCESS = 0;
	private final static int RESULT_FAILURE = 1;

	private final boolean fromWebView;
	private final NdActionHandler handler;
	private final ActionParams params;
	final ReadMetaNdAction action;
	
	ReadMetaTask(ReadMetaNdAction action, ActionParams params, NdActionHandler handler, boolean fromWebView) {
		super();
		this.action = action;
		this.params = params;
		this.handler = handler;
		this.fromWebView = fromWebView;
	}

	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (action.handler != null && params.getWaitingMode() == 0) {
			action.handler.sendEmptyMessage(1);
		}
	}

	@Override
	protected Integer doInBackground(String... params) {
		// The String arguments are ignored; the request comes from the params field.
		return checkInBackground(params);
	}
	
	protected Integer checkInBackground(String... params) {
		int result = RESULT_FAILURE;
		if (action.resolveLocalFiles(this.params)) {
			result = RESULT_SUCCESS;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		onCheckResult(result);
	}

	protected void onCheckResult(Integer result) {
		super.onPostExecute(result);
		if (action.isCurrentClick()) {
			// A failed check leads to onPrepareRead instead of the background load.
			if (result != RESULT_SUCCESS) { 
				action.onPrepareRead(params, handler, fromWebView);
			} else {
				action.startBackgroundLoad(params, handler, fromWebView);
			}
			
			if (action.handler != null) {
				action.handler.sendEmptyMessageDelayed(3, 800);
			}
		} else {
			if (action.handler != null) {
				action.handler.sendEmptyMessage(0);
			}
		}
	}
}
