/*
 * Dialog button handler whose onClick does nothing; the SettingOther it is given is stored but
 * never read.
 */
package com.tormelin.setting;

import android.content.DialogInterface;

class NoopDialogListener implements DialogInterface.OnClickListener {
    final SettingOther setting;

    NoopDialogListener(SettingOther settingOther) {
        this.setting = settingOther;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
