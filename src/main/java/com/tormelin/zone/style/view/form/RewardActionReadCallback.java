/*
 * Result listener passed with the reward action dispatched at the end of the sign-in animation. It
 * holds the SignInAnimationListener that created it, and its failure callback does nothing.
 */
package com.tormelin.zone.style.view.form;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;

class RewardActionReadCallback implements ReaduserdoNdAction.NdActionResultListener {

	final SignInAnimationListener animListener;

	RewardActionReadCallback(SignInAnimationListener animListener) {
		this.animListener = animListener;
	}

	@Override
	public void onReadUserDoSuccess(ProtocolData.Response_7001 data) {
		if (data != null) {
			if (data.actionNewStatus == 1) {
				
			}
		}
	}

	@Override
	public void onReadUserDoFail(ProtocolData.Response_7001 data) {
	}
}
