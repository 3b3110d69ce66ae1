/*
 * Handles a click in the end-page guess list. For the recommendation at the clicked position, it
 * logs a stat event, closes an open NDZ book, and then either passes the item to unsubscribeBook
 * or opens its online url. Afterwards it adjusts two of the activity's handler timers.
 */
package com.tormelin.bookread.text;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.tormelin.StatEvents;
import com.tormelin.bookread.ndz.NDZContents;
import com.tormelin.util.ClickGuard;

class EndPageGuessClickListener implements AdapterView.OnItemClickListener {
    final TextViewerActivity activity;

    EndPageGuessClickListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long ld) {
        // position indexes recommendList directly. A null entry skips logging and opening, but the
        // handler timers are still adjusted.
        RecommendData data = activity.recommendList.get(position);
        if (data != null) {
            StatEvents.onEventWithLabel(activity, "20023",
                    "文本阅读_菜单_尾页推荐1（猜你喜欢）");

            // The NDZ content is closed only when the current file has the .ndz extension.
            if (activity.isExtension(".ndz"))
                NDZContents.closeIfOpen();

            // A null or empty readOnlineHref sends the item to unsubscribeBook; otherwise
            // ClickGuard opens the url with true as its third argument.
            if (TextUtils.isEmpty(data.readOnlineHref))
                activity.unsubscribeBook(data);
            else
                ClickGuard.openUrl(activity, data.readOnlineHref, true);
        }

        // This is the reverse of the unread list: guessCloseHandler is re-armed for 2000 ms and
        // delayHandler's pending message is cleared.
        if (activity.guessCloseHandler != null) {
            activity.guessCloseHandler.removeMessages(0);
            activity.guessCloseHandler.sendEmptyMessageDelayed(0, 2000);
        }

        if (activity.delayHandler != null) {
            activity.delayHandler.removeMessages(0);
        }
    }
}
