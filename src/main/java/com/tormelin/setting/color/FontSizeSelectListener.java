/*
 * Applies a pick from the font size list. The position becomes the stored text size level, and the
 * label and the preview both show level + 12. For example, position 4 gives 16.
 */
package com.tormelin.setting.color;

import android.content.DialogInterface;

import com.tormelin.setting.SettingManager;

class FontSizeSelectListener implements DialogInterface.OnClickListener {

    final ColorSetting setting;

    FontSizeSelectListener(ColorSetting setting) {
        this.setting = setting;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SettingManager.getInstance().setTextSizeLevel(which, true);
        // The label reads the level back from SettingManager instead of using which, so it shows
        // whatever value was stored.
        setting.fontSizeValue.setText(new StringBuilder(String.valueOf(SettingManager.getInstance().getTextSizeLevel() + 12)).toString());
        setting.demoPanel.setTextsize(which + 12);
        // Only position 8, which is size 20, keeps the default layout flag.
        if (which != 8)
            SettingManager.getInstance().setDefaultLayout(false);
        setting.demoPanel.invalidate();
        dialog.dismiss();
    }
}
