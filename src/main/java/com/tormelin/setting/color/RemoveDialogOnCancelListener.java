/*
 * When the dialog is cancelled, calls removeDialog with the id given at construction, so the next
 * showDialog for that id builds the dialog again.
 */
package com.tormelin.setting.color;

import android.content.DialogInterface;

class RemoveDialogOnCancelListener implements DialogInterface.OnCancelListener {

    final ColorSetting setting;

    private final int dialogId;

    RemoveDialogOnCancelListener(ColorSetting setting, int dialogId) {
        this.setting = setting;
        this.dialogId = dialogId;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        setting.removeDialog(dialogId);
    }
}
