/*
 * Runs whenever the chapter dialog closes, by any route, and clears the viewer's waiting indicator
 * and textDraw's waiting flag before repainting.
 */
package com.tormelin.bookread.text;

import android.content.DialogInterface;

class ChapterDismissListener implements DialogInterface.OnDismissListener {
    final ChapterPullCallback activity;

    ChapterDismissListener(ChapterPullCallback activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.activity.activity.activity.hideWaiting();
        // When textDraw is null, the flag reset and the repaint are both skipped.
        if (this.activity.activity.activity.textDraw != null) {
            this.activity.activity.activity.textDraw.setWaiting(false);
            this.activity.activity.activity.textDraw.repaintPage();
        }
    }
}
