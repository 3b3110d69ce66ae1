/*
 * Caps the name field at 10 characters: after each edit, longer text is cut to its first 10
 * characters, the cursor moves to the end, and a limit toast is shown.
 */
package com.tormelin.bookshelf.usergrade;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;

import com.tormelin.common.ToastUtil;
import com.fenlevel.swreader.R;

class NameLengthWatcher implements TextWatcher {
    private final UserEditNameActivity activity;

    NameLengthWatcher(UserEditNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        Editable text = activity.nameEdit.getText();
        int len = text.length();
        if (len > 10) {
            ToastUtil.showAt(R.string.usergrade_edit_limit_alert,Gravity.CENTER,300);
            CharSequence truncated =text.subSequence(0, 10);
            // setText runs this watcher again; the text is now 10 long, so that second pass
            // changes nothing and the loop stops.
            activity.nameEdit.setText(truncated);
            // Puts the cursor after the last kept character, e.g. at 10.
            activity.nameEdit.setSelection(truncated.length());
        }
    }
}
