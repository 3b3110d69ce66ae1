/*
 * Handles the confirm button of the dialog that MulityWmlPullCallback opens. It closes the dialog,
 * hides the waiting indicator and repaints, then calls loadChapter with the values captured when
 * the callback was created.
 */
package com.tormelin.bookread.text;

import android.view.View;

import com.tormelin.chapter.loader.LoadResult;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.dialog.HintDialog;

class MulityConfirmListener implements HintDialog.ViewConfirmListener {
    final MulityWmlPullCallback activity;
    private final boolean autoScroll;
    /**
     * paneId and fromBeginning come unchanged from the pull callback and are only passed on to
     * loadChapter.
     */
    private final int paneId;
    private final boolean fromBeginning;
    private final LoadResult animMsgObj;

    MulityConfirmListener(MulityWmlPullCallback activity, boolean autoScroll, int paneId, boolean fromBeginning, LoadResult animMsgObj) {
        this.activity = activity;
        this.autoScroll = autoScroll;
        this.paneId = paneId;
        this.fromBeginning = fromBeginning;
        this.animMsgObj = animMsgObj;
    }

    @Override
    public void onConfirm(View v) {
        if (this.activity.activity.activity.zoneDialog != null) {
            this.activity.activity.activity.zoneDialog.dismiss();
        }
        this.activity.activity.activity.hideWaiting();
        if (this.activity.activity.activity.textDraw != null) {
            // Like the chapter confirm, this repaints without resetting textDraw's waiting flag.
            this.activity.activity.activity.textDraw.repaintPage();
        }
        ClickGuard.setAutoTurnEnabled(ClickGuard.isAutoTurnEnabled());
        // The last argument is true only when a load result is present and reports auto-buy; a
        // null result gives false.
        this.activity.activity.activity.loadChapter(false, autoScroll, paneId, fromBeginning, animMsgObj != null && animMsgObj.isAutoBuy());
    }
}
