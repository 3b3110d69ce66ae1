/*
 * Confirms leaving the reply screen. It closes the dialog, hides the keyboard, then asks the
 * activity's finish handler to close the activity 200 ms later.
 */
package com.tormelin.bookread.text;

import android.content.DialogInterface;

import com.tormelin.util.ClickGuard;

class ExitDialogOkListener implements DialogInterface.OnClickListener {
    final ReplyCommentActivity activity;

    ExitDialogOkListener(ReplyCommentActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ClickGuard.hideKeyboard(this.activity.rootView);
        // MSG_FINISH is the message FinishHandler2 turns into finish(), so the activity closes
        // after this delay rather than at once.
        this.activity.finishHandler.sendEmptyMessageDelayed(ReplyCommentActivity.MSG_FINISH, 200L);
    }
}
