/*
 * Copies the text of a long-pressed message to the clipboard, taking it from the
 * MessageMetaData.Entry stored as the view's tag.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.tormelin.zone.personal.MessageMetaData;

/**
 * 长按一条私信：复制内容
 */
class SmsDetailLongClickListener implements View.OnLongClickListener {
    /*package*/ final SmsDetailActivity activity;

    SmsDetailLongClickListener(SmsDetailActivity act) {
        this.activity = act;
    }

    @Override
    public boolean onLongClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof MessageMetaData.Entry) {
            String msg = ((MessageMetaData.Entry) tag).msg;
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null && msg != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText("message", msg));
                return true;
            }
        }
        // Returning false when nothing was copied, such as for a view without an Entry tag or with
        // a null message, leaves the long press unconsumed.
        return false;
    }
}
