/*
 * Edit button handler: while the edit_with_clean view is visible a click commits the rename,
 * otherwise it hides the edit panel.
 */
package com.tormelin.bookshelf;

import android.view.View;

import com.fenlevel.swreader.R;

class EditToggleClickListener implements View.OnClickListener {
    final ShelfEditPanel owner;

    EditToggleClickListener(ShelfEditPanel panel) {
        owner = panel;
    }

    public void onClick(View v) {
        if (owner.activity.findViewById(R.id.edit_with_clean).getVisibility() == View.VISIBLE) {
            owner.commitRename();
        } else {
            owner.hideEditPanel(true);
        }
    }
}
