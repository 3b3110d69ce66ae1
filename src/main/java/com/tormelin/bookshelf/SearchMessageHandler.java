/*
 * Runs search work for the bookshelf activity on the handler's thread: one message code starts a
 * search, another focuses the search box and raises the keyboard, and other codes are ignored.
 */
package com.tormelin.bookshelf;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tormelin.common.ToastUtil;
import com.fenlevel.swreader.R;

class SearchMessageHandler extends Handler {
    final BookShelfActivity owner;

    SearchMessageHandler(BookShelfActivity activity) {
        super();
        owner = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Message 9 searches with msg.obj, which must be a String and must not be
        // empty.
        if (msg.what == 9) {
            if (msg.obj != null && !TextUtils.isEmpty((String) msg.obj)) {
                owner.search((String) msg.obj);
            } else {
                ToastUtil.showMessage(R.string.nullforsearch);
            }
        } else if (msg.what == 10) {
            View v = owner.mPagerAdapter.getCurrentPageView();
            // The search field sits two levels above the current page view, so it is found from
            // that ancestor.
            v = (View) v.getParent().getParent();
            EditText ev = (EditText) v.findViewById(R.id.search_text);
            ev.setFocusable(true);
            ev.requestFocus();

            InputMethodManager inputMgr = (InputMethodManager) owner.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED requests the keyboard even though the focus was set from code rather
            // than by a tap.
            inputMgr.showSoftInput(ev, InputMethodManager.SHOW_FORCED);
        }
    }
}
