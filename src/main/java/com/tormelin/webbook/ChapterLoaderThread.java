/*
 * Builds the activity's chapter pages on a worker thread and then posts MSG_LIST_READY to the
 * activity's handler, so the UI refresh runs on the handler's thread.
 */
package com.tormelin.webbook;

import android.os.Looper;
import android.os.Message;

import com.tormelin.changdulib.util.Logger;

class ChapterLoaderThread extends Thread
{
    final WebBookChapterActivity activity;

    ChapterLoaderThread(WebBookChapterActivity activity)
    {
    	super();
        this.activity = activity;
    }

    @Override
    public void run()
    {
        try
        {
            // Looper.prepare throws if this thread already has a looper; the error is only logged,
            // and loading goes on.
            Looper.prepare();
        }
        catch(Exception exception)
        {
            Logger.e(exception);
        }
        activity.buildChapterPages();
        if(activity.handler != null)
        {
            Message msgListLoaded = new Message();
            msgListLoaded.what = WebBookChapterActivity.MSG_LIST_READY;
            activity.handler.sendMessage(msgListLoaded);
        }
    }
}
