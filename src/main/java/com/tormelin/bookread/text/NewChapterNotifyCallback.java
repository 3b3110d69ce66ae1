/*
 * Receives the reply to the new-chapter notify request that NewChapterNotifyClickListener sends.
 * On RESULT_OK, it saves the push setting for the book, shows it as the toggle view's selected
 * state, and records the sent state in the listener's lastState. A non-OK reply or a network error
 * logs the code and shows an error toast, leaving the view and lastState unchanged.
 */
package com.tormelin.bookread.text;

import android.util.Log;
import android.view.View;

import com.tormelin.bookread.info.BookInfo2;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.net.NetCallback;
import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.push.PushChapterStore;
import com.fenlevel.swreader.R;

class NewChapterNotifyCallback implements NetCallback {
    final NewChapterNotifyClickListener clickListener;
    private final BookInfo2 bookInfo;
    /**
     * selected is the requested on or off value and state its 1 or 0 form, both fixed when the
     * request was sent.
     */
    private final boolean selected;
    private final View toggleView;
    private final int state;

    NewChapterNotifyCallback(NewChapterNotifyClickListener clickListener, BookInfo2 bookInfo, boolean selected, View toggleView, int state) {
        this.clickListener = clickListener;
        this.bookInfo = bookInfo;
        this.selected = selected;
        this.toggleView = toggleView;
        this.state = state;
    }

    @Override
    public void onPulled(int requestType, Object responseObj, NetRequest.PullTag pullTag) {
        handleToggleResponse(requestType, (ProtocolData.BaseResponse) responseObj, pullTag);
    }

    public void handleToggleResponse(int requestType, ProtocolData.BaseResponse baseResponse, NetRequest.PullTag tag) {
        // A null response does nothing at all: no toast and no state change.
        if (baseResponse != null) {
            if (baseResponse.resultState == NdDataConst.RESULT_OK) {
                PushChapterStore.syncPushEnabled(bookInfo, selected);
                if (toggleView != null) {
                    toggleView.setSelected(selected);
                }
                // lastState changes only on success, so after a failure the same toggle can be
                // sent again.
                clickListener.lastState = state;
            } else {
                Log.e("TextViewActivity", "pullNdData 70006 error:" + baseResponse.resultState);
                ToastUtil.show(R.string.notify_me_by_new_chapter_error);
            }
        }
    }

    @Override
    public void onError(int requestType, int resultCode, NetRequest.PullTag pullTag) {
        Log.e("TextViewActivity", "pullNdData 70006 errorCode:" + resultCode);
        ToastUtil.show(R.string.notify_me_by_new_chapter_error);
    }
}
