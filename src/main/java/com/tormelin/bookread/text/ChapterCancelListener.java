/*
 * Handles the cancel button of the dialog that ChapterPullCallback opens. It closes the viewer's
 * zone dialog, clears the waiting indicator and textDraw's waiting flag, and repaints the page.
 */
package com.tormelin.bookread.text;

import android.view.View;

import com.tormelin.util.ClickGuard;
import com.tormelin.zone.dialog.HintDialog;

class ChapterCancelListener implements HintDialog.ViewCancelListener {
    final ChapterPullCallback activity;

    ChapterCancelListener(ChapterPullCallback activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(View v) {
        // The viewer is reached through the callback, then its load thread; zoneDialog is checked
        // for null before dismissing.
        if (this.activity.activity.activity.zoneDialog != null) {
            this.activity.activity.activity.zoneDialog.dismiss();
        }
        this.activity.activity.activity.hideWaiting();
        if (this.activity.activity.activity.textDraw != null) {
            this.activity.activity.activity.textDraw.setWaiting(false);
            this.activity.activity.activity.textDraw.repaintPage();
        }
        // Both flags are turned back on because openChapterDialog disabled page turning before it
        // showed the dialog.
        ClickGuard.setAutoTurnEnabled(true);
        ClickGuard.setPageTurnEnabled(true);
    }
}
