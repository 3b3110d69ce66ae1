/*
 * Handles a session error event. A nonzero code goes to the callback's onError and is logged with
 * its exception; in every case the owner is told the session finished and DownloadSwitch removes
 * the session.
 */
package com.tormelin.download;

import com.tormelin.changdulib.util.Logger;
import com.network.http.client.HttpClientSession;

class SessionErrorListener implements HttpClientSession.ErrorListener {
    SessionErrorListener(HttpGetDownloadUtils httpGetDownloadUtils, DownloadSwitch.ResultCallback resultCallback) {
        owner = httpGetDownloadUtils;
        this.callback = resultCallback;
    }

    final HttpGetDownloadUtils owner;
    private final DownloadSwitch.ResultCallback callback;

    @Override
    public void onError(int sessionId, int errorCode, Exception e) {
        // Code 0 skips reporting but still runs the cleanup below.
        if (errorCode != 0) {
            if (callback != null )
                callback.onError(errorCode, e);

            Logger.error("sessionId = " + sessionId
                    + ", errorCode = " + errorCode);
            Logger.printStackTrace(e);
        }
        owner.onSessionFinished();
        DownloadSwitch.removeSession(sessionId);
    }
}
