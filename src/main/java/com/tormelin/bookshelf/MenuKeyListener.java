/*
 * Key handler that starts the hide animation when the back key goes down, unless a hide is already
 * under way.
 */
package com.tormelin.bookshelf;

import android.view.KeyEvent;
import android.view.View;

class MenuKeyListener implements View.OnKeyListener {
    final BookShelfAddMenu owner;
    private final View view;

    MenuKeyListener(BookShelfAddMenu owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (owner.canDismiss) {
                    view.startAnimation(owner.hideAnim);
                }
            }
        }
        // Returning false leaves the key event unconsumed, so other handlers still receive it.
        return false;

    }
}
