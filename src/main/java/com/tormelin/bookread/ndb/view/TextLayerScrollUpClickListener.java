package com.tormelin.bookread.ndb.view;

import android.view.View;

class TextLayerScrollUpClickListener implements View.OnClickListener {
    final TextLayerView owner;

    TextLayerScrollUpClickListener(TextLayerView owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View view) {
        // Pages up one screen, then calls scheduleArrowCheck so the owner reacts after the scroll.
        owner.scrollView.pageScroll(View.FOCUS_UP);
        owner.scheduleArrowCheck();
    }
}
