/*
 * Sets the state bar, chapter name and read detail previews to the width available inside the root
 * view, once, after the root's first layout pass.
 */
package com.tormelin.setting;

import android.view.View;
import android.view.ViewTreeObserver;

import com.fenlevel.swreader.R;

class ReadUiLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SettingReadUIActivity activity;
    private final View root;

    ReadUiLayoutListener(SettingReadUIActivity settingActivity, View view) {
        this.activity = settingActivity;
        this.root = view;
    }

    @Override
    public void onGlobalLayout() {
        if (this.root != null) {
            // Unregisters before resizing so later layout passes do not run this again.
            this.root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            // Width inside the padding; for example a 1080-pixel root with 24 pixels of padding on
            // each side gives 1032.
            int width = (this.root.getWidth() - this.root.getPaddingLeft()) - this.root.getPaddingRight();
            this.activity.setViewWidth(this.root.findViewById(R.id.state_bar), width);
            this.activity.setViewWidth(this.root.findViewById(R.id.chapter_name), width);
            this.activity.setViewWidth(this.root.findViewById(R.id.read_detail), width);
        }
    }
}
