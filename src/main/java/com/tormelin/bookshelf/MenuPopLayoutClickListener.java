/*
 * Click handler for the menu's upper item that plays the hide animation and switches the hosting
 * Changdu parent to its shop tab.
 */
package com.tormelin.bookshelf;

import android.app.Activity;
import android.view.View;

import com.tormelin.home.Changdu;

class MenuPopLayoutClickListener implements View.OnClickListener {
    final BookShelfAddMenu owner;
    private final View view;

    MenuPopLayoutClickListener(BookShelfAddMenu owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.startAnimation(owner.hideAnim);
        // Without a Changdu parent only the hide animation runs.
        Activity activity = owner.activity.getParent();
        if (activity != null && activity instanceof Changdu) {
            ((Changdu) activity).selectShopTab();
        }
    }
}
