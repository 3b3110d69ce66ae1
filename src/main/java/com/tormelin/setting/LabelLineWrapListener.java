/*
 * Runs once after shelfSortText is laid out: it unregisters itself, then drops the text to 14 sp
 * (unit 2) if the label wrapped onto more than one line.
 */
package com.tormelin.setting;

import android.view.ViewTreeObserver;

class LabelLineWrapListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SettingOther setting;

    LabelLineWrapListener(SettingOther settingOther) {
        this.setting = settingOther;
    }

    @Override
    public void onGlobalLayout() {
        this.setting.shelfSortText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        if (this.setting.shelfSortText.getLineCount() > 1) {
            this.setting.shelfSortText.setTextSize(2, 14.0f);
        }
    }
}
