/*
 * Click handler for the menu's bottom item that plays the hide animation and opens the file
 * browser.
 */
package com.tormelin.bookshelf;

import android.content.Intent;
import android.view.View;

import com.tormelin.browser.filebrowser.FileBrowser;

class MenuBottomClickListener implements View.OnClickListener {
    final BookShelfAddMenu owner;
    private final View view;

    MenuBottomClickListener(BookShelfAddMenu owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.startAnimation(owner.hideAnim);
        // The browser opens only when the menu belongs to a BookShelfActivity; the hide animation
        // runs either way, and its listener closes the popup.
        if (owner.activity != null && owner.activity instanceof BookShelfActivity) {
            Intent intent = new Intent(owner.activity, FileBrowser.class);
            owner.activity.startActivity(intent);
        }
    }
}
