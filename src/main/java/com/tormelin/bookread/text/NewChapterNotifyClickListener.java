/*
 * Toggles new-chapter notification for the current online book. A click computes the opposite of
 * the anchor view's selection and sends request 70006 with it; the view itself changes only in
 * NewChapterNotifyCallback, after the server accepts.
 */
package com.tormelin.bookread.text;

import android.view.View;

import com.tormelin.bookread.info.BookInfo2;
import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.util.ClickGuard;

class NewChapterNotifyClickListener implements View.OnClickListener {
    final TextViewerActivity activity;
    private final View anchorView;
    /**
     * The last state the server accepted; it is -1 until then, so the first allowed click always
     * sends a request.
     */
    int lastState;

    NewChapterNotifyClickListener(TextViewerActivity activity, View anchorView) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.lastState = -1;
    }

    @Override
    public void onClick(View view) {
        // Whether the click proceeds depends on ClickGuard.isClickAllowed with the view's hash and
        // 1000; a null anchor ignores the click.
        if (ClickGuard.isClickAllowed(view.hashCode(), 1000) && anchorView != null) {
            // Example: an unselected anchor gives toggledOn true and newState 1; a click with 1
            // already accepted sends nothing.
            boolean toggledOn = !anchorView.isSelected();
            int newState = toggledOn ? 1 : 0;
            // 上次的状态和此次的是不一样的
            if (lastState != newState) {
                BookInfo2 bookInfo = activity.buildOnlineRecord();
                NetWriter writer = new NetWriter();
                writer.append("MacToken", ClickGuard.getMacToken());
                writer.append("BookIDS", bookInfo.bookId);
                writer.append("StateType", newState);
                // The request carries the mac token, the book id built from the online record, and
                // the new state.
                String notifyUrl = writer.url(70006);
                new NetRequest().pull(NetRequest.RequestType.ACT, 7001, notifyUrl,
                        ProtocolData.BaseResponse.class, null, null, new NewChapterNotifyCallback(this, bookInfo, toggledOn, anchorView, newState), true);
            }

        }
    }
}
