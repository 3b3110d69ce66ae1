/*
 * Click handler that asks the server to turn push on or off for one book. The local setting and
 * the check view change later, in NetPushCallback, and only after the server answers with
 * RESULT_OK.
 */
package com.tormelin.bookshelf;

import android.view.View;

import com.tormelin.bookread.info.BookInfo2;
import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.util.ClickGuard;

class NetPushToggleClickListener implements View.OnClickListener {
    private final View checkView;

    private final BookInfo2 book;

    final ShelfEditPanel bookShelf;

    /**
     * Holds the state (1 on, 0 off) of the last request the server accepted. It is -1 until one
     * succeeds, so the first allowed click always sends a request.
     */
    int lastState;

    NetPushToggleClickListener(ShelfEditPanel bookShelf, View checkView, BookInfo2 book) {
        this.bookShelf = bookShelf;
        this.checkView = checkView;
        this.book = book;
        this.lastState = -1;
    }

    @Override
    public void onClick(View v) {
        if (!ClickGuard.allowClick(v.hashCode(), 1000)) {
            return;
        }
        if (checkView != null) {
            // The requested state is the opposite of what the view now shows. No request is sent
            // when it equals the last accepted state.
            boolean isChecked = !checkView.isSelected();
            int state = isChecked ? 1 : 0;
            if (lastState == state) {
                return;
            }
            NetWriter w = new NetWriter();
            w.append("MacToken", ClickGuard.getMacToken());
            w.append("BookIDS", book.bookId);
            w.append("StateType", state);
            String url = w.url(70006);
            new NetRequest().pull(NetRequest.RequestType.ACT, 7001, url, ProtocolData.BaseResponse.class,
                    null, null, new NetPushCallback(this, book, isChecked,
                            checkView, state), true);
        }
    }
}
