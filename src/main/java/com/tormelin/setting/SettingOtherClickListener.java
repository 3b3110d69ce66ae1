/*
 * Calls SettingOther.openSavePower for every click, without checking which view was clicked.
 */
package com.tormelin.setting;

import android.view.View;

class SettingOtherClickListener implements View.OnClickListener {
    final SettingOther setting;

    SettingOtherClickListener(SettingOther settingOther) {
        this.setting = settingOther;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.setting.openSavePower();
    }
}
