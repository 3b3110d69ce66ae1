/*
 * Listener for the menu's hide animation. It blocks further dismiss triggers while the animation
 * plays and closes the popup 10 ms after it ends.
 */
package com.tormelin.bookshelf;

import android.os.Handler;
import android.view.animation.Animation;

class MenuAnimationListener implements Animation.AnimationListener {
    final BookShelfAddMenu owner;

    MenuAnimationListener(BookShelfAddMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        owner.canDismiss = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        // The dismissal is posted, not run inline, on a Handler bound to the current thread's
        // looper.
        new Handler().postDelayed(new MenuDismissRunnable(this), 10L);
    }
}
