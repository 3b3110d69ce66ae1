/*
 * Confirm button for the name dialog. A non-empty name goes back to the caller as the "name" extra
 * with RESULT_OK and the screen closes. An empty field only shows a centered toast and leaves the
 * screen open.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;

import com.tormelin.common.ToastUtil;
import com.fenlevel.swreader.R;

class NameConfirmListener implements DialogInterface.OnClickListener {

    private final UserEditNameActivity activity;

    NameConfirmListener(UserEditNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the exact empty string is refused; a name made of spaces passes.
        if (!activity.nameEdit.getText().toString().equals("")) {
            Intent i = new Intent();
            i.putExtra("name", activity.nameEdit.getText().toString());
            activity.setResult(activity.RESULT_OK, i);
            activity.finish();
        } else
            ToastUtil.showAt(R.string.usergrade_edit_null_alert,Gravity.CENTER,0);

    };

}
