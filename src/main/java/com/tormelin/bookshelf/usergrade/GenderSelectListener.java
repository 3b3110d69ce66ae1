/*
 * Handles a pick in the gender list dialog: it closes the dialog, stores the picked index in the
 * shared settings, and shows the matching label on the edit screen.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.DialogInterface;

import com.tormelin.setting.SettingManager;
import com.fenlevel.swreader.R;

class GenderSelectListener implements DialogInterface.OnClickListener{

    final UserEditActivity activity;
    GenderSelectListener(UserEditActivity act){
        this.activity = act;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        SettingManager.getInstance().setGender(which);

        if (activity.genderText != null) {
            // The clicked index is used directly as an index into the gender string array, so the
            // dialog items and that array must list genders in the same order.
            activity.genderText.setText(activity.getResources().getStringArray(R.array.gender)[which]);
            // 更新性别信息
            activity.savedGender = which + 1;
        }
    }
}
