/*
 * Closes the line spacing dialog from its button, without applying any spacing choice.
 */
package com.tormelin.setting.color;

import android.content.DialogInterface;

class LineSpacingDialogDismissListener implements
        DialogInterface.OnClickListener {

    final ColorSetting setting;

    LineSpacingDialogDismissListener(ColorSetting setting) {
        this.setting = setting;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
