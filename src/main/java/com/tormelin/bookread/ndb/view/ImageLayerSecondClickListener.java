package com.tormelin.bookread.ndb.view;

import android.view.View;

/**
 * Forwards a click to zoomOut on the owning ImageLayerView.
 */
class ImageLayerSecondClickListener implements View.OnClickListener {
    final ImageLayerView owner;

    ImageLayerSecondClickListener(ImageLayerView owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View view) {
        owner.zoomOut();
    }
}
