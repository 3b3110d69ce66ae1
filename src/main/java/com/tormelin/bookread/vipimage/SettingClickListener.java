/*
 * Opens the Setting activity for a result with request code 0. restoreFlag is set before the menu
 * is hidden and before the new activity starts.
 */
package com.tormelin.bookread.vipimage;

import android.content.Intent;
import android.view.View;

import com.tormelin.setting.Setting;

class SettingClickListener implements View.OnClickListener {
    final VipImage vipImage;

    SettingClickListener(VipImage vipImage) {
        this.vipImage = vipImage;
    }

    @Override
    public void onClick(View v) {
        vipImage.restoreFlag = true;
        vipImage.hideMenu();
        Intent intent = new Intent(vipImage,
                Setting.class);
        vipImage.startActivityForResult(intent, 0);
    }
}
