/*
 * Closes the sound dialog from its button, without changing the speech engine.
 */
package com.tormelin.setting.color;

import android.content.DialogInterface;

class SoundDialogDismissListener implements DialogInterface.OnClickListener {

    final ColorSetting setting;

    SoundDialogDismissListener(ColorSetting setting) {
        this.setting = setting;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
