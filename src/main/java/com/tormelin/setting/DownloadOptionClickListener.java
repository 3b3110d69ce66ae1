/*
 * Toggles the download animation and download sound values in the owning SettingOther's
 * readSettings when a setting's panel or its checkbox is clicked, then sets the checkbox's
 * selected state to the new value.
 */
package com.tormelin.setting;

import android.view.View;

import com.fenlevel.swreader.R;

class DownloadOptionClickListener implements View.OnClickListener {
    final SettingOther setting;

    DownloadOptionClickListener(SettingOther settingOther) {
        this.setting = settingOther;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Starts false and becomes true only when the current value is off, so each click flips
        // the stored setting; for example, animation on gives enabled false and turns it off.
        boolean enabled = false;
        // A checkbox click marks the clicked view itself, while a panel click swaps in the
        // matching checkbox field so the checkbox, not the panel, shows the state.
        View selectedView = view;
        switch (view.getId()) {
            case R.id.panel_download_animation:
                selectedView = this.setting.downloadAnimationCheckbox;
                // a click on the panel toggles its checkbox
            case R.id.checkbox_download_animation:
                if (!this.setting.readSettings.isDownloadAnimation()) {
                    enabled = true;
                }
                this.setting.readSettings.setDownloadAnimation(enabled);
                break;
            case R.id.panel_download_sound:
                selectedView = this.setting.downloadSoundCheckbox;
                // a click on the panel toggles its checkbox
            case R.id.checkbox_download_sound:
                if (!this.setting.readSettings.isDownloadSound()) {
                    enabled = true;
                }
                this.setting.readSettings.setDownloadSound(enabled);
                break;
            default:
                break;
        }
        // Ids outside the four cases leave enabled false and selectedView as the clicked view, so
        // that view is deselected.
        selectedView.setSelected(enabled);
    }
}
