/*
 * Runs when the ad overlay closes. It clears host.overlayShown and then, if the shelf guide has
 * been shown and is not on screen, may show the last guide.
 */
package com.tormelin.home;

/**
 * 广告框关闭回调
 */
class GuideCloseCallback implements PandaAdvView.GuideCallback {
	final Changdu host;

	GuideCloseCallback(Changdu mainview) {
		host = mainview;
	}

	@Override
	public void onClose() {
		host.overlayShown = false;
		if (host.noValue == 1 && com.tormelin.common.guide.WizardGuide.isGuideShown(com.tormelin.common.guide.WizardGuide.GuideType.shelf)
				&& !com.tormelin.common.guide.WizardGuide.isGuideShowing(com.tormelin.common.guide.WizardGuide.GuideType.shelf)) {
			// Moving noValue off 1 makes this a one-shot: later closes skip the block, even when
			// canShowGuide refused and no guide appeared.
			host.noValue = -9874;
			boolean showShortcutGuider = com.tormelin.util.DialogHelper.canShowGuide();
			if (showShortcutGuider) {
				com.tormelin.common.guide.WizardGuide.showGuideWithListener(
						Changdu.instance,
						com.tormelin.common.guide.WizardGuide.GuideType.last, new GuideNoopCallback(this));
			}
		}
	}
}
