/*
 * Handles a readajax action by pulling the action's url asynchronously as an 8001 page. When the
 * reply has at least one form, the first form is drawn into one row of the current page. The row
 * is styleView itself, or for a StyleLayout the list row at item_position.
 * StyleHelper.restoreFormView draws the row from a Bundle built here.
 */
package com.tormelin.zone.style;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tormelin.common.net.NetCallback;
import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.ActionUrlParser.ActionParams;
import com.tormelin.zone.ndaction.ReadAjaxNdAction;
import com.tormelin.zone.style.view.StyleLayout;
import com.tormelin.zone.style.view.StyleListView;
import com.tormelin.zone.style.view.StyleView;

/**
 * readajax: pulls the 8001 page of the action's url and puts its first form into the clicked row
 * of the page (extras item_position, item_tabindex), without reloading the whole page.
 */
class ReadAjaxCallback implements ReadAjaxNdAction.ByteReadListener {

	private final NetRequest request;
	private final boolean checkZoneType;
	private final View styleView;
	private final Bundle extras;

	ReadAjaxCallback(NetRequest request, boolean checkZoneType, View styleView, Bundle extras) {
		this.request = request;
		this.checkZoneType = checkZoneType;
		this.styleView = styleView;
		this.extras = extras;
	}

	@Override
	public boolean onPullResult(int pullTag, ActionParams params) {
		// Without a request, params or url, nothing is pulled and false is returned.
		if (request == null || params == null || TextUtils.isEmpty(params.getUrl())) {
			return false;
		}
		// The pull is asynchronous: true is returned right away, before any reply arrives.
		request.pull(NetRequest.RequestType.ACT, 8001, params.getUrl(), ProtocolData.Response_8001.class, null, null,
				new NetCallback<ProtocolData.Response_8001>() {
					public void onPulled(int actionId, ProtocolData.Response_8001 result, NetRequest.PullTag tag) {
						// Only a RESULT_OK reply with a non-empty form list changes the row.
						if (result != null && result.resultState == NdDataConst.RESULT_OK && result.formList != null
								&& !result.formList.isEmpty()) {
							showForm(result.formList.get(0));
						}
					}

					// Errors are ignored, and the row stays as it was.
					public void onError(int actionId, int errorCode, NetRequest.PullTag tag) {
					}
				}, false);
		return true;
	}

	private void showForm(ProtocolData.PortalForm form) {
		StyleView target = null;
		// Defaults to row 0 when extras or the key are missing.
		int position = extras != null ? extras.getInt("item_position", 0) : 0;
		if (styleView instanceof StyleView) {
			target = (StyleView) styleView;
		} else if (styleView instanceof StyleLayout) {
			StyleListView list = ((StyleLayout) styleView).getStyleListView();
			// A position with no row view gives null, and nothing is drawn.
			target = list != null ? list.getStyleView(position) : null;
		}
		if (target == null) {
			return;
		}
		Bundle data = new Bundle();
		data.putInt("item_position", position);
		data.putInt("item_tabindex", extras != null ? extras.getInt("item_tabindex", 0) : 0);
		// The form travels under data_cache, the same key StyleActivity.openPage removes before
		// opening a new page.
		data.putSerializable("data_cache", form);
		StyleHelper.restoreFormView(target, data);
	}
}
