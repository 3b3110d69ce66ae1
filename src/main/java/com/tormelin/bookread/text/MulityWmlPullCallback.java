/*
 * A network callback created with a NextChapterThread, through which it reaches the viewer as
 * activity.activity. On a reply, it builds the hint dialog with view-state, confirm, cancel and
 * option-click listeners, plus a dismiss listener; on an error, it clears the waiting state and
 * posts message 6. The confirm listener receives the pane id and from-beginning values so it can
 * call loadChapter again with them. The dialog replaces the viewer's zoneDialog.
 */
package com.tormelin.bookread.text;

import android.text.TextUtils;
import android.view.View;

import com.tormelin.chapter.loader.LoadResult;
import com.tormelin.common.net.NetCallback;
import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.dialog.HintDialog;
import com.tormelin.zone.dialog.ZoneDialogHelper;

class MulityWmlPullCallback implements NetCallback {
    final NextChapterThread activity;
    private final boolean autoScroll;
    /**
     * Stored only so it can be handed to the confirm listener.
     */
    private final int paneId;
    private final boolean fromBeginning;
    private final LoadResult animMsgObj;

    MulityWmlPullCallback(NextChapterThread activity, LoadResult animMsgObj, boolean autoScroll, int paneId, boolean fromBeginning) {
        this.activity = activity;
        this.animMsgObj = animMsgObj;
        this.autoScroll = autoScroll;
        this.paneId = paneId;
        this.fromBeginning = fromBeginning;
    }

    @Override
    public void onPulled(int requestType, Object responseObj, NetRequest.PullTag pullTag) {
        // The reply must be a Response_10011; any other type makes this cast throw
        // ClassCastException.
        openMulityWmlDialog(requestType, (ProtocolData.Response_10011) responseObj, pullTag);
    }

    @Override
    public void onError(int requestType, int resultCode, NetRequest.PullTag pullTag) {
        this.activity.activity.hideWaiting();
        if (this.activity.activity.textDraw != null) {
            this.activity.activity.textDraw.setWaiting(false);
        }
        // Posts message 6 to animHandler, as ChapterPullCallback does on the same kind of error.
        this.activity.activity.animHandler.sendEmptyMessage(6);
    }

    public void openMulityWmlDialog(int requestType, ProtocolData.Response_10011 mulityResponseObj, NetRequest.PullTag pullTag) {
        HintDialog.ViewStateListener listener = new MulityWaitingListener(this);
        HintDialog.ViewConfirmListener listener2 = new MulityConfirmListener(this, autoScroll, paneId, fromBeginning, animMsgObj);
        HintDialog.ViewCancelListener listener3 = new MulityCancelListener(this);
        View.OnClickListener onClickListener = new MulityWmlClickListener(this, animMsgObj);
        // Page turning stays off while the dialog is up; the cancel and view-state listeners turn
        // it back on.
        ClickGuard.setPageTurnEnabled(false);

        // The original url comes from the launch intent's extra via ClickGuard.resolveUrl; null is
        // passed when there is no intent.
        String orgUrl = ClickGuard.resolveUrl(this.activity.activity.getIntent() != null ? this.activity.activity.getIntent().getStringExtra("key_primeval_url") : null);

        String strBookId = this.activity.activity.onlineBookId;
        // When onlineBookId is null or empty, the book id is parsed from that url instead.
        if (TextUtils.isEmpty(strBookId)) {
            strBookId = this.activity.activity.getBookIdFromUrl(orgUrl);
        }
        // The url is lower-cased and checked for restype=5 before restype=8; for example,
        // ...&ResType=5 gives 5, and no match leaves -1.
        int resType = -1;
        if (orgUrl != null && !orgUrl.equals("")) {
            String lowOrgUrl = orgUrl.toLowerCase();
            if (lowOrgUrl.contains("restype=5")) {
                resType = 5;
            } else if (lowOrgUrl.contains("restype=8")) {
                resType = 8;
            }
        }
        // Dismissing the old dialog first keeps at most one open before the field is reassigned.
        if (this.activity.activity.zoneDialog != null) {
            this.activity.activity.zoneDialog.dismiss();
        }

        this.activity.activity.zoneDialog = ZoneDialogHelper.createDialog(this.activity.activity, animMsgObj.getDialogInfo(),
                listener,
                listener2, listener3,
                onClickListener, this.activity.activity.chapterUploader, strBookId, resType,
                mulityResponseObj.isAutoPandaMulityWML, animMsgObj.getDialogExtra());
        // Unlike ChapterPullCallback, this does not clear the waiting state after building the
        // dialog; the listeners and this dismiss listener do that when they fire.
        this.activity.activity.zoneDialog.setOnDismissListener(new MulityDismissListener(this));
    }
}
