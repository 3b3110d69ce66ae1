/*
 * Click handler for the panel's rename action. Once ClickGuard.allowClick passes for the 500 ms
 * window, it opens the rename editor for local files. For files that ClickGuard reports as online,
 * it only shows a hint toast.
 */
package com.tormelin.bookshelf;

import android.view.View;

import com.tormelin.common.ToastUtil;
import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.R;

class RenameBookClickListener implements View.OnClickListener {
    final ShelfEditPanel bookShelf;

    RenameBookClickListener(ShelfEditPanel bookShelf) {
        this.bookShelf = bookShelf;
    }

    @Override
    public void onClick(View v) {
        if (!ClickGuard.allowClick(v.hashCode(), 500)) {
            return;
        }
        boolean isOnline = ClickGuard.isOnlineFile(bookShelf.file);
        if (!isOnline) {
            bookShelf.showRenameEditor();
        } else {
            ToastUtil.showToast(R.string.hint_rename_bookonline);
        }
    }
}
