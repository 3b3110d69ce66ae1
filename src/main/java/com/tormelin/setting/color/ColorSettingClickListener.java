package com.tormelin.setting.color;

import android.content.Intent;
import android.view.View;

import com.tormelin.setting.SettingFontType;
import com.fenlevel.swreader.R;

class ColorSettingClickListener implements View.OnClickListener {

    final ColorSetting setting;

    ColorSettingClickListener(ColorSetting setting) {
        this.setting = setting;
    }

    @Override
    public void onClick(View v) {
        // Sizes, spacings and sound open numbered dialogs (1, 3, 4, 5). Font color and font type
        // open activities.
        switch (v.getId()) {
            case R.id.label_font_size:
                setting.showDialog(ColorSetting.DIALOG_FONT_SIZE);
                break;

            case R.id.label_font_color:
                Intent it = new Intent(setting, ColorPickerActivity.class);
                // Mode 0 tells the picker it is editing the font color.
                it.putExtra("mode_setting", 0);
                setting.startActivity(it);
                break;

            case R.id.label_font_spacing:
                setting.showDialog(ColorSetting.DIALOG_FONT_SPACING);
                break;

            case R.id.label_line_spacing:
                setting.showDialog(ColorSetting.DIALOG_LINE_SPACING);
                break;

            case R.id.label_font_type:
                it = new Intent(setting, SettingFontType.class);
                setting.startActivity(it);
                break;

            case R.id.button_more_font:
                // The typeface store; on RESULT_OK onActivityResult rereads the chosen font.
                setting.startActivityForResult(new Intent(setting, TypefaceActivity.class), ColorSetting.FONT_STYLE_REQUEST);
                break;

            case R.id.label_sound_setting:
                setting.showDialog(ColorSetting.DIALOG_SOUND_TYPE);
                break;
        }
    }
}
