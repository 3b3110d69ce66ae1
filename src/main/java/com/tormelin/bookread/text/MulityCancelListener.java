/*
 * Handles the cancel button of the dialog that MulityWmlPullCallback opens. It closes the dialog,
 * clears the waiting state, repaints, and turns auto turning and page turning back on.
 */
package com.tormelin.bookread.text;

import android.view.View;

import com.tormelin.util.ClickGuard;
import com.tormelin.zone.dialog.HintDialog;

class MulityCancelListener implements HintDialog.ViewCancelListener {
    final MulityWmlPullCallback activity;

    MulityCancelListener(MulityWmlPullCallback activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(View v) {
        if (this.activity.activity.activity.zoneDialog != null) {
            this.activity.activity.activity.zoneDialog.dismiss();
        }
        this.activity.activity.activity.hideWaiting();
        if (this.activity.activity.activity.textDraw != null) {
            this.activity.activity.activity.textDraw.setWaiting(false);
            this.activity.activity.activity.textDraw.repaintPage();
        }
        ClickGuard.setAutoTurnEnabled(true);
        ClickGuard.setPageTurnEnabled(true);
        // The listen player resumes only when both countdownTimer and listenController are set; if
        // either is null, nothing resumes.
        if (this.activity.activity.activity.countdownTimer != null && this.activity.activity.activity.listenController != null) {
            this.activity.activity.activity.listenController.resumePlayer();
        }
    }
}
