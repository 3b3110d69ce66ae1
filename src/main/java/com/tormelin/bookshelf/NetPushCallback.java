/*
 * Completion callback for the request that NetPushToggleClickListener sends. On a RESULT_OK
 * response it stores the new push setting for the book, updates the check view and records the
 * sent state in the listener's lastState, which stops that same state from being sent again. A
 * non-OK result and a transport error both log the result or code and show the same error toast. A
 * null response does nothing, so the view and lastState stay as they were.
 */
package com.tormelin.bookshelf;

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

class NetPushCallback implements NetCallback {
    private final BookInfo2 book;

    private final boolean isChecked;

    private final View view;

    final NetPushToggleClickListener parent;

    private final int state;

    NetPushCallback(NetPushToggleClickListener listener, BookInfo2 book, boolean isChecked, View checkView, int state) {
        this.parent = listener;
        this.book = book;
        this.isChecked = isChecked;
        this.view = checkView;
        this.state = state;
    }

    @Override
    public void onPulled(int type, Object datas, NetRequest.PullTag tag) {
        // The cast relies on the request having been made with ProtocolData.BaseResponse as its
        // result class, as NetPushToggleClickListener does.
        ProtocolData.BaseResponse response = (ProtocolData.BaseResponse) datas;
        onResponse(type, response, tag);
    }

    public void onResponse(int type, ProtocolData.BaseResponse datas, NetRequest.PullTag tag) {
        if (datas != null) {
            if (datas.resultState == NdDataConst.RESULT_OK) {
                PushChapterStore.syncPushEnabled(book, isChecked);
                if (view != null) {
                    view.setSelected(isChecked);
                }
                parent.lastState = state;
            } else {
                Log.e("BookshelfEditHelper", "pullNdData 70006 error:" + datas.resultState);
                ToastUtil.showToast(R.string.notify_me_by_new_chapter_error);
            }
        }
    }

    @Override
    public void onError(int type, int code, NetRequest.PullTag tag) {
        Log.e("BookshelfEditHelper", "pullNdData 70006 errorCode:" + code);
        ToastUtil.showToast(R.string.notify_me_by_new_chapter_error);
    }
}
