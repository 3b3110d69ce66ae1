/*
 * Applies a pick from the sound engine dialog. Position 1 selects PlaySettings.SELECT_SYSTEM and
 * shows the sndtt_name label. Any other position selects type 1 and shows the other label. The
 * dialog is then dismissed.
 */
package com.tormelin.setting.color;

import android.content.DialogInterface;

import com.tormelin.speech.PlaySettings;
import com.fenlevel.swreader.R;

class SoundEngineDialogListener implements DialogInterface.OnClickListener {

    final ColorSetting setting;

    SoundEngineDialogListener(ColorSetting setting) {
        this.setting = setting;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 1) {
            setting.soundTypeValue.setText(R.string.sndtt_name);
            PlaySettings.setSelectType(PlaySettings.SELECT_SYSTEM);
        } else {
            setting.soundTypeValue.setText(R.string.iflytek);
            PlaySettings.setSelectType(1);
        }
        dialog.dismiss();
    }
}
