/*
 * When the dialog is dismissed, calls removeDialog with the id given at construction, so the next
 * showDialog for that id builds the dialog again.
 */
package com.tormelin.setting.color;

import android.content.DialogInterface;

class RemoveDialogOnDismissListener implements DialogInterface.OnDismissListener {

    final ColorSetting setting;

    private final int dialogId;

    RemoveDialogOnDismissListener(ColorSetting setting, int dialogId) {
        this.setting = setting;
        this.dialogId = dialogId;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        setting.removeDialog(dialogId);
    }
}
