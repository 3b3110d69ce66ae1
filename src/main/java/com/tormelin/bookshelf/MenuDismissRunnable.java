/*
 * Runs after the hide animation ends: it re-enables dismiss triggers and closes the popup only if
 * it is still showing.
 */
package com.tormelin.bookshelf;

class MenuDismissRunnable implements Runnable {
    final MenuAnimationListener owner;

    MenuDismissRunnable(MenuAnimationListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.canDismiss = true;
        if (owner.owner.popupWindow != null && owner.owner.popupWindow.isShowing()) {
            owner.owner.popupWindow.dismiss();
        }
    }
}
