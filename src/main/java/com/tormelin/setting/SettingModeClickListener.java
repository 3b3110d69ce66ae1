/*
 * On click, switches Setting to the other tab when the clicked view is not selected.
 * prepareTabChange runs first, before selectTab changes the tab.
 */
package com.tormelin.setting;

import android.view.View;

class SettingModeClickListener implements View.OnClickListener {
    final Setting setting;

    SettingModeClickListener(Setting setting) {
        this.setting = setting;
    }

    @Override
    public void onClick(View v) {
        if (!v.isSelected()) {
            setting.prepareTabChange();
            setting.selectTab(Setting.TAB_OTHER);
        }
    }
}
