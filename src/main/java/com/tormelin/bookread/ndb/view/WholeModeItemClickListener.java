/*
 * Ties an image view to its layer: a click stores that layer in the owner's currentItem, and the
 * owner's touch dispatch clears it on every non-move action.
 */
package com.tormelin.bookread.ndb.view;

import android.view.View;

import com.tormelin.changdulib.parser.ndb.layer.NdbLayer;

class WholeModeItemClickListener implements View.OnClickListener {
    final WholeModeView owner;
    private final NdbLayer layer;

    WholeModeItemClickListener(WholeModeView owner, NdbLayer layer) {
        this.owner = owner;
        this.layer = layer;
    }
    @Override
    public void onClick(View v) {
        owner.currentItem = layer;
    }
}
