/*
 * Stores the clicked view's tag in the owner's selectedIndex; the tag must be a non-null Integer,
 * or the cast or unboxing throws.
 */
package com.tormelin.bookread.ndb.view;

import android.view.View;

class ComposeLayerClickListener implements View.OnClickListener {
    final ComposeLayerView2 owner;

    ComposeLayerClickListener(ComposeLayerView2 owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View view) {
        this.owner.selectedIndex = (Integer)view.getTag();
    }
}
