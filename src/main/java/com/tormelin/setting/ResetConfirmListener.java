/*
 * Dialog button handler that starts the reset by wrapping itself in a ResetRunnable and passing
 * that to SettingOther.showWaiting.
 */
package com.tormelin.setting;

import android.content.DialogInterface;

class ResetConfirmListener implements DialogInterface.OnClickListener {
    final SettingOther setting;

    ResetConfirmListener(SettingOther settingOther) {
        this.setting = settingOther;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        this.setting.showWaiting(new ResetRunnable(this));
    }
}
