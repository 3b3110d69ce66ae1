/*
 * Keeps the send button enabled only while the reply text box holds non-empty text, and checks
 * again on every text change.
 */
package com.tormelin.bookread.text;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.tormelin.changdulib.util.StringUtil2;
import com.fenlevel.swreader.R;

class ContentTextWatcher implements TextWatcher {
    final ReplyCommentActivity activity;

    ContentTextWatcher(ReplyCommentActivity activity) {
        this.activity = activity;
    }

    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // Reads the whole field through the activity rather than the changed CharSequence, so the
        // check always covers the full current text.
        EditText content = (EditText)this.activity.findViewById(R.id.editText_content);
        boolean empty = StringUtil2.isEmpty(content.getText().toString());
        this.activity.findViewById(R.id.tv_send).setEnabled(!empty);
    }

    public void afterTextChanged(Editable editable) {
    }
}
