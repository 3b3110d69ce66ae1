/*
 * Hides the owning ImageLayerView's control bar when an animation ends. It uses INVISIBLE rather
 * than GONE, so the bar keeps its layout space and nothing shifts.
 */
package com.tormelin.bookread.ndb.view;

import android.view.View;
import android.view.animation.Animation;

import com.tormelin.bookread.ndb.animation.listener.AnimationEndAdapter;

class ImageLayerAnimationEndListener extends AnimationEndAdapter {
    final ImageLayerView owner;

    ImageLayerAnimationEndListener(ImageLayerView owner) {
        super();
        this.owner = owner;
    }
    @Override
    public void onAnimationEnd(Animation animation) {
        owner.controlBar.setVisibility(View.INVISIBLE);
    }
}
