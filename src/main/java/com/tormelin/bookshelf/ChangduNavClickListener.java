/*
 * Click handler that switches to the shop tab when this shelf activity is hosted in a Changdu
 * parent; with any other parent, or none, the click does nothing.
 */
package com.tormelin.bookshelf;

import android.app.Activity;
import android.view.View;

import com.tormelin.home.Changdu;

class ChangduNavClickListener implements View.OnClickListener {
    final BookShelfActivity activity;

    ChangduNavClickListener(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Activity parent = activity.getParent();
        if (parent != null && parent instanceof Changdu) {
            ((Changdu) parent).selectShopTab();
        }
    }
}
