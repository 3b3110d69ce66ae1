/*
 * Any click on the view it is set on hides the guide of its type through WizardGuide.
 */
package com.tormelin.common.guide;

import android.view.View;

import com.tormelin.common.guide.WizardGuide.GuideType;

/**
 * 点击引导层即关闭引导
 */
class GuideClickListener implements View.OnClickListener {
	private final GuideType type;

	GuideClickListener(GuideType type) {
		this.type = type;
	}

	@Override
	public void onClick(View v) {
		WizardGuide.hideGuide(type);
	}
}
