/*
 * Starts a ChapterCountThread on any message, but only when textDraw exists and has loaded and
 * progress sync is not paused, so the read position is saved away from the handler's thread.
 */
package com.tormelin.bookread.text;

import android.os.Handler;
import android.os.Message;

class ChapterCountHandler extends Handler{

    final TextViewerActivity activity;

    ChapterCountHandler(TextViewerActivity activity){
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if(activity.textDraw != null && !activity.progressSyncPaused && activity.textDraw.isLoaded()){
            new ChapterCountThread(this).start();
        }
    }
}
