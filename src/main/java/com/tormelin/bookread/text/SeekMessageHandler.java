/*
 * Handles message 3326, sent 300 ms after the seek bar is released, by pushing the new reading
 * position onto the page history and refreshing the navigation buttons; other messages are
 * ignored.
 */
package com.tormelin.bookread.text;

import android.os.Handler;
import android.os.Message;

class SeekMessageHandler extends Handler
{

    SeekMessageHandler(TextViewerActivity textviewer)
    {
        super();
        activity = textviewer;
    }

    @Override
    public void handleMessage(Message message)
    {
        if(message.what == 3326)
        {
            TextPosition textposition = new TextPosition();
            activity.applyPosition(textposition);
            activity.textDraw.getPageHistory().pushAndResetPosition(textposition);
            activity.updateNavButtons();
        }
    }

    final TextViewerActivity activity;
}
