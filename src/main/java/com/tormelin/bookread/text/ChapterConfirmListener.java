/*
 * Handles the confirm button of the dialog that ChapterPullCallback opens. It closes the dialog,
 * hides the waiting indicator, repaints, and then asks the viewer to go to the previous chapter
 * with the captured auto-scroll value.
 */
package com.tormelin.bookread.text;

import android.view.View;

import com.tormelin.chapter.loader.LoadResult;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.dialog.HintDialog;

class ChapterConfirmListener implements HintDialog.ViewConfirmListener {
    final ChapterPullCallback activity;
    private final boolean autoScroll;
    private final LoadResult animMsgObj;

    ChapterConfirmListener(ChapterPullCallback activity, boolean autoScroll, LoadResult animMsgObj) {
        this.activity = activity;
        this.autoScroll = autoScroll;
        this.animMsgObj = animMsgObj;
    }

    @Override
    public void onConfirm(View v) {
        if (this.activity.activity.activity.zoneDialog != null) {
            this.activity.activity.activity.zoneDialog.dismiss();
        }
        this.activity.activity.activity.hideWaiting();
        // Unlike cancel, this leaves textDraw's waiting flag as it is and only repaints.
        if (this.activity.activity.activity.textDraw != null) {
            this.activity.activity.activity.textDraw.repaintPage();
        }
        ClickGuard.setAutoTurnEnabled(ClickGuard.isAutoTurnEnabled());
        // The last argument is true only when a load result exists and reports auto-buy; a null
        // result passes false.
        this.activity.activity.activity.goToPreviousChapter(false, autoScroll, animMsgObj != null && animMsgObj.isAutoBuy());
    }
}
