/*
 * Binds the activity to the split service. On connection it stores the proxy, hands it the page
 * listener and starts it; on disconnection it tries to stop it and clears the reference.
 */
package com.tormelin.bookread.text;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tormelin.changdulib.util.Logger;

class TtsServiceConnection
    implements ServiceConnection
{

    TtsServiceConnection(TextViewerActivity textviewer)
    {
        super();
        activity = textviewer;
    }

    @Override
    public void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        activity.splitService = ISplitService.Stub.asInterface(ibinder);
        try
        {
            // setListener runs before start, and a failure in either is only logged, leaving
            // splitService set.
            activity.splitService.setListener(activity.pageListener);
            activity.splitService.start();
        }
        catch(Exception exception)
        {
            Logger.warn(exception);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentname)
    {
        try
        {
            activity.splitService.stop();
        }
        catch(Exception exception)
        {
            Logger.warn(exception);
        }
        activity.splitService = null;
    }

    final TextViewerActivity activity;
}
