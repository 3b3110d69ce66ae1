/*
 * Dialog handler for choosing line spacing: it saves the choice, updates the value label and demo
 * panel, and closes the dialog.
 */
package com.tormelin.setting.color;

import android.content.DialogInterface;

import com.tormelin.setting.SettingManager;

class SpacingClickListener implements DialogInterface.OnClickListener {
    final ColorSetting colorSetting;
    
    SpacingClickListener(ColorSetting colorSetting) {
        this.colorSetting = colorSetting;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dialog items are zero-based while spacing starts at 1, so item 0 gives spacing 1.
        int lineSpacing = which + 1;
        SettingManager.getInstance().setLineSpacing(lineSpacing);
        colorSetting.lineSpacingValue.setText(new StringBuilder(String.valueOf(SettingManager.getInstance().getLineSpacing())).toString());
        colorSetting.demoPanel.setV_spacing(lineSpacing);
        colorSetting.demoPanel.invalidate();
        // Every item except index 20 clears the custom-spacing flag.
        if (which != 20) {
            SettingManager.getInstance().setCustomLineSpacing(false);
        }
        dialog.dismiss();
    }
}
