package com.tormelin.bookread.ndb.view;

import android.view.View;

class TextLayerScrollDownClickListener implements View.OnClickListener {
    final TextLayerView owner;

    TextLayerScrollDownClickListener(TextLayerView owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View view) {
        // Pages down one screen, then calls scheduleArrowCheck so the owner reacts after the scroll.
        owner.scrollView.pageScroll(View.FOCUS_DOWN);
        owner.scheduleArrowCheck();
    }
}
