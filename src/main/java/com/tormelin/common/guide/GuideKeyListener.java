/*
 * Key listener for a guide view that hides the guide of its type on back or menu.
 */
package com.tormelin.common.guide;

import android.view.KeyEvent;
import android.view.View;

import com.tormelin.common.guide.WizardGuide.GuideType;

/**
 * 引导显示时，返回键和菜单键关闭引导；其他按键被引导层吃掉
 */
class GuideKeyListener implements View.OnKeyListener {
	private final GuideType type;

	GuideKeyListener(GuideType type) {
		this.type = type;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-up of back or menu hides, so one press closes once; returning true swallows
		// both actions of every key.
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
				&& event.getAction() == KeyEvent.ACTION_UP) {
			WizardGuide.hideGuide(type);
		}
		return true;
	}
}
