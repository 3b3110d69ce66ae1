package com.tormelin.bookread.ndb.view;

import android.view.View;

/**
 * Forwards a click to zoomIn on the owning ImageLayerView.
 */
class ImageLayerFirstClickListener implements View.OnClickListener {
    final ImageLayerView owner;

    ImageLayerFirstClickListener(ImageLayerView owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View view) {
        owner.zoomIn();
    }
}
