/*
 * Applies a pick from the character spacing list. The position sets the preview's horizontal
 * spacing, is stored in SettingManager, and is shown in the label as the value read back.
 */
package com.tormelin.setting.color;

import android.content.DialogInterface;

import com.tormelin.setting.SettingManager;

class FontSpacingSelectListener implements DialogInterface.OnClickListener {

    final ColorSetting setting;

    FontSpacingSelectListener(ColorSetting setting) {
        this.setting = setting;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        setting.demoPanel.setH_spacing(which);
        setting.demoPanel.invalidate();
        SettingManager.getInstance().setCharSpacing(which);
        setting.fontSpacingValue.setText(new StringBuilder(String.valueOf(SettingManager.getInstance().getCharSpacing())).toString());
        // Only spacing 1 keeps the default layout flag; any other pick clears it.
        if (which != 1)
            SettingManager.getInstance().setDefaultLayout(false);
        dialog.dismiss();
    }
}
