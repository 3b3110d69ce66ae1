/*
 * On click, switches Setting to the font tab, but only when the clicked view is not already
 * selected, so clicking it again does nothing.
 */
package com.tormelin.setting;

import android.view.View;

class SettingDefaultClickListener implements View.OnClickListener {
    final Setting setting;

    SettingDefaultClickListener(Setting setting) {
        this.setting = setting;
    }

    @Override
    public void onClick(View v) {
        if (!v.isSelected()) {
            setting.selectTab(Setting.TAB_FONT);
        }
    }
}
