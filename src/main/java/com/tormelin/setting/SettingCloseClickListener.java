/*
 * Saves the settings, then finishes the Setting screen; the save comes first so it runs before the
 * activity closes.
 */
package com.tormelin.setting;

import android.view.View;

class SettingCloseClickListener implements View.OnClickListener {
    final Setting setting;

    SettingCloseClickListener(Setting setting) {
        this.setting = setting;
    }

    @Override
    public void onClick(View v) {
        setting.saveSettings();
        setting.finish();
    }
}
