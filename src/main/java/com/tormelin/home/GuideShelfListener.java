/*
 * On a shelf-guide event while host.showVipMenu is set, initializes and updates the book file
 * helper for Changdu.instance. It then clears the flag, so this runs again only after the flag is
 * set again.
 */
package com.tormelin.home;

/**
 * 引导提示监听器
 */
class GuideShelfListener implements com.tormelin.common.guide.WizardGuide.GuideListener {
	final Changdu host;

	GuideShelfListener(Changdu mainview) {
		host = mainview;
	}

	@Override
	public void onGuideEvent(com.tormelin.common.guide.WizardGuide.GuideType actionType) {
		if (actionType == com.tormelin.common.guide.WizardGuide.GuideType.shelf) {
			if (host.showVipMenu) {
				com.tormelin.bookshelf.BookFileHelper.init(Changdu.instance);
				com.tormelin.bookshelf.BookFileHelper.update(Changdu.instance);
				host.showVipMenu = false;
			}
		}
	}
}
