/*
 * On click, asks the activity's scroll panel to run animateScroll with 0, 0 and 1000.
 */
package com.tormelin;

import android.view.View;

class ScrollOnClickListener implements View.OnClickListener {
    final BaseBrowserActivity activity;

    ScrollOnClickListener(BaseBrowserActivity baseBrowserActivity) {
        this.activity = baseBrowserActivity;
    }

    @Override
    public void onClick(View view) {
        // Clicks before the panel exists, or after it is cleared, do nothing.
        if (this.activity.scrollPanel != null) {
            this.activity.scrollPanel.animateScroll(0, 0, 1000);
        }
    }
}
