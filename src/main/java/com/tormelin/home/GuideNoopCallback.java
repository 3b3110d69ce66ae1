/*
 * The listener GuideCloseCallback hands to the last guide; it ignores every guide event.
 */
package com.tormelin.home;

/**
 * 引导空回调
 */
class GuideNoopCallback implements com.tormelin.common.guide.WizardGuide.GuideListener {
	final GuideCloseCallback guideCallback;

	GuideNoopCallback(GuideCloseCallback callback) {
		guideCallback = callback;
	}

	@Override
	public void onGuideEvent(com.tormelin.common.guide.WizardGuide.GuideType actionType) {
	}
}
