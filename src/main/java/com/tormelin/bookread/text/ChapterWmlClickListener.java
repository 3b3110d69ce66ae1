/*
 * Handles a click on an option in the chapter hint dialog. It closes the dialog, clears the
 * waiting state and repaints, then starts a download for the option that the clicked view carries.
 */
package com.tormelin.bookread.text;

import android.view.View;

import com.tormelin.chapter.loader.LoadResult;
import com.tormelin.netprotocol.ProtocolData;

class ChapterWmlClickListener implements View.OnClickListener {
    final ChapterPullCallback activity;
    private final LoadResult animMsgObj;

    ChapterWmlClickListener(ChapterPullCallback activity, LoadResult animMsgObj) {
        this.activity = activity;
        this.animMsgObj = animMsgObj;
    }

    @Override
    public void onClick(View v) {
        if (this.activity.activity.activity.zoneDialog != null) {
            this.activity.activity.activity.zoneDialog.dismiss();
        }
        this.activity.activity.activity.hideWaiting();
        if (this.activity.activity.activity.textDraw != null) {
            this.activity.activity.activity.textDraw.setWaiting(false);
            this.activity.activity.activity.textDraw.repaintPage();
        }
        // The view's tag decides the action; a missing tag or one that is not a MulityWMLInfo only
        // closes the dialog.
        Object obj = v.getTag();
        if (obj != null && obj instanceof ProtocolData.MulityWMLInfo) {
            final ProtocolData.MulityWMLInfo info = (ProtocolData.MulityWMLInfo) obj;
            // The load result that led to the dialog is passed along with the chosen option.
            this.activity.activity.activity.startDownloadTask(info, animMsgObj);
        }
    }
}
