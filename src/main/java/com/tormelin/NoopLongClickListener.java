/*
 * Long-click listener that swallows every long press on the view it is attached to.
 */
package com.tormelin;

import android.view.View;

class NoopLongClickListener implements View.OnLongClickListener {
    final BaseBrowserActivity activity;

    NoopLongClickListener(BaseBrowserActivity baseBrowserActivity) {
        this.activity = baseBrowserActivity;
    }

    @Override
    public boolean onLongClick(View view) {
        // True marks the press as handled, so no default long-press action runs.
        return true;
    }
}
