/*
 * Handles clicks on the reading UI settings screen: the back control finishes the activity, and
 * each of four options (full screen, chapter name, read detail, right side) toggles its checkbox,
 * stores the new value in SettingManager and shows or hides the matching preview view. A click on
 * an option's row and a click on its checkbox reach the same case, and the checkbox is always
 * found by id rather than taken from the clicked view. Ids with no case leave the switch with no
 * effect.
 */
package com.tormelin.setting;

import android.view.View;

import com.tormelin.bookread.text.textpanel.ReadStatusPainter;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.fenlevel.swreader.R;

class ReadUiClickListener implements View.OnClickListener {
    final SettingReadUIActivity activity;

    ReadUiClickListener(SettingReadUIActivity settingActivity) {
        this.activity = settingActivity;
    }

    @Override
    public void onClick(View view) {
        // Starts true and is cleared when the checkbox is already selected, so each click flips
        // the state.
        boolean selected = true;
        View checkbox;
        switch (view.getId()) {
            case R.id.common_back:
                this.activity.finish();
                break;
            case R.id.screen_control:
            case R.id.screen_checkbox:
                checkbox = this.activity.findViewById(R.id.screen_checkbox);
                // If the checkbox is not in the layout, nothing is stored and no preview changes
                // for this option.
                if (checkbox != null) {
                    if (checkbox.isSelected()) {
                        selected = false;
                    }
                    checkbox.setSelected(selected);
                    SettingManager.getInstance().setFullScreen(selected);
                    View viewById = this.activity.findViewById(R.id.state_bar);
                    if (viewById != null) {
                        // 8 is View.GONE and 0 is View.VISIBLE; visibility follows the value read
                        // back from SettingManager, and full screen on hides the state bar, the
                        // reverse of the other three options.
                        viewById.setVisibility(SettingManager.getInstance().isFullScreen() ? 8 : 0);
                        break;
                    }
                }
                break;
            case R.id.chapter_name_control:
            case R.id.chapter_name_checkbox:
                checkbox = this.activity.findViewById(R.id.chapter_name_checkbox);
                if (checkbox != null) {
                    if (checkbox.isSelected()) {
                        selected = false;
                    }
                    checkbox.setSelected(selected);
                    SettingManager.getInstance().setChapterNameShown(selected);
                    View viewById = this.activity.findViewById(R.id.chapter_name);
                    if (viewById != null) {
                        viewById.setVisibility(!SettingManager.getInstance().isChapterNameShown() ? 8 : 0);
                        break;
                    }
                }
                break;
            case R.id.read_detail_control:
            case R.id.read_detail_checkbox:
                checkbox = this.activity.findViewById(R.id.read_detail_checkbox);
                if (checkbox != null) {
                    if (checkbox.isSelected()) {
                        selected = false;
                    }
                    checkbox.setSelected(selected);
                    SettingManager.getInstance().setReadDetailShown(selected);
                    View viewById = this.activity.findViewById(R.id.read_detail);
                    if (viewById != null) {
                        viewById.setVisibility(!SettingManager.getInstance().isReadDetailShown() ? 8 : 0);
                    }
                }
                // Runs after setReadDetailShown and even when the checkbox is missing, so
                // TextDraw.detailHeight is reset from ReadStatusPainter on every click of this
                // option.
                TextDraw.detailHeight = ReadStatusPainter.getDetailHeight();
                break;
            case R.id.read_right_side_control:
            case R.id.right_side_checkbox:
                checkbox = this.activity.findViewById(R.id.right_side_checkbox);
                if (checkbox != null) {
                    if (checkbox.isSelected()) {
                        selected = false;
                    }
                    checkbox.setSelected(selected);
                    SettingManager.getInstance().setRightSideShown(selected);
                    View viewById = this.activity.findViewById(R.id.right_side);
                    if (viewById != null) {
                        viewById.setVisibility(!SettingManager.getInstance().isRightSideShown() ? 8 : 0);
                        break;
                    }
                }
                break;
        }
    }
}
