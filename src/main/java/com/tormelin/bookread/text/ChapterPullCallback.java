/*
 * A network callback for the zone-config fetch that ChapterLoadThread starts for result type 1. On
 * a reply, it builds the chapter hint dialog with four listeners (view state, confirm, cancel and
 * option click) and a dismiss listener; each reaches the viewer through activity.activity. On an
 * error, it clears the waiting state and posts message 6. The dialog is stored in the viewer's
 * zoneDialog field, which this class replaces and the listeners dismiss.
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

class ChapterPullCallback implements NetCallback {
    final ChapterLoadThread activity;
    private final LoadResult animMsgObj;
    private final boolean autoScroll;


    ChapterPullCallback(ChapterLoadThread activity, LoadResult animMsgObj, boolean autoScroll) {
        this.activity = activity;
        this.animMsgObj = animMsgObj;
        this.autoScroll = autoScroll;
    }

    @Override
    public void onPulled(int requestType, Object responseObj, NetRequest.PullTag pullTag) {
        // The reply must be a Response_10011; any other type makes this cast throw
        // ClassCastException.
        openChapterDialog(requestType, (ProtocolData.Response_10011) responseObj, pullTag);
    }

    @Override
    public void onError(int requestType, int resultCode, NetRequest.PullTag pullTag) {
        this.activity.activity.hideWaiting();
        if (this.activity.activity.textDraw != null) {
            this.activity.activity.textDraw.setWaiting(false);
        }
        // Message 6 matches what ChapterLoadThread posts for result type 14.
        this.activity.activity.animHandler.sendEmptyMessage(6);
    }

    public void openChapterDialog(int requestType, ProtocolData.Response_10011 mulityResponseObj, NetRequest.PullTag pullTag) {
        HintDialog.ViewStateListener listener = new ChapterWaitingListener(this);
        HintDialog.ViewConfirmListener listener2 = new ChapterConfirmListener(this, autoScroll, animMsgObj);
        HintDialog.ViewCancelListener listener3 = new ChapterCancelListener(this);
        View.OnClickListener onClickListener = new ChapterWmlClickListener(this, animMsgObj);
        // Page turning stays off while the dialog is up; the cancel listener and the view-state
        // listener turn it back on.
        ClickGuard.setPageTurnEnabled(false);

        // The original url comes from the launch intent's extra and passes through
        // ClickGuard.resolveUrl; null is passed when there is no intent.
        String orgUrl = ClickGuard.resolveUrl(this.activity.activity.getIntent() != null ? this.activity.activity.getIntent().getStringExtra("key_primeval_url") : null);

        String strBookId = this.activity.activity.onlineBookId;
        // When onlineBookId is null or empty, the book id is parsed from that url instead.
        if (TextUtils.isEmpty(strBookId)) {
            strBookId = this.activity.activity.getBookIdFromUrl(orgUrl);
        }
        // The url is lower-cased and checked for restype=5 first, then restype=8; for example,
        // ...&ResType=8 gives 8, and no match leaves -1.
        int resType = -1;
        if (orgUrl != null && !orgUrl.equals("")) {
            String lowOrgUrl = orgUrl.toLowerCase();
            if (lowOrgUrl.contains("restype=5")) {
                resType = 5;
            } else if (lowOrgUrl.contains("restype=8")) {
                resType = 8;
            }
        }
        // Any earlier dialog is dismissed before the field is overwritten, so at most one stays
        // open.
        if (this.activity.activity.zoneDialog != null) {
            this.activity.activity.zoneDialog.dismiss();
        }

        this.activity.activity.zoneDialog = ZoneDialogHelper.createDialog(this.activity.activity, animMsgObj.getDialogInfo(),
                listener, listener2, listener3, onClickListener,
                this.activity.activity.chapterUploader, strBookId, resType, mulityResponseObj.isAutoPandaMulityWML, animMsgObj.getDialogExtra());
        // Attached after creation so that any way of closing the dialog clears the waiting state
        // and repaints.
        this.activity.activity.zoneDialog.setOnDismissListener(new ChapterDismissListener(this));
        // The waiting indicator is cleared as soon as the dialog exists.
        this.activity.activity.hideWaiting();
        if (this.activity.activity.textDraw != null) {
            this.activity.activity.textDraw.setWaiting(false);
        }
    }
}
