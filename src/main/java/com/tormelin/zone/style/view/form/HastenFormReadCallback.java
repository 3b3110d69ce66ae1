/*
 * Result listener for a hasten request. On success it reloads the hasten view's StyleLayout with
 * both flags true, if a layout is returned; failure does nothing.
 */
package com.tormelin.zone.style.view.form;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;
import com.tormelin.zone.style.view.StyleLayout;

class HastenFormReadCallback implements ReaduserdoNdAction.NdActionResultListener {

	final StyleDetailHastenFormView hastenView;

	HastenFormReadCallback(StyleDetailHastenFormView hastenView) {
		this.hastenView = hastenView;
	}

	@Override
	public void onReadUserDoSuccess(ProtocolData.Response_7001 data) {
		StyleLayout styleLayout = hastenView.getStyleLayout();
		if (styleLayout != null) {
			styleLayout.reload(true, true);
		}
	}

	@Override
	public void onReadUserDoFail(ProtocolData.Response_7001 data) {
	}
}
