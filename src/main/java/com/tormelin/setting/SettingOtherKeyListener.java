/*
 * KeyEventListener for SettingOther whose confirm action calls startSavePowerActivity; onCancel
 * and onKeyEvent do nothing, so only a confirm has any effect.
 */
package com.tormelin.setting;

import android.view.KeyEvent;

import com.tormelin.common.KeyEventListener;

class SettingOtherKeyListener implements KeyEventListener {
    final SettingOther setting;

    SettingOtherKeyListener(SettingOther settingOther) {
        this.setting = settingOther;
    }

    @Override // com.tormelin.common.KeyEventListener
    public void onCancel() {
    }

    @Override // com.tormelin.common.KeyEventListener
    public void onConfirm() {
        this.setting.startSavePowerActivity();
    }

    @Override // com.tormelin.common.KeyEventListener
    public void onKeyEvent(int keyCode, KeyEvent keyEvent) {
    }
}
