/*
 * Ends an in-memory send. Result code 0 delivers the shared HttpResult, with the accumulated text
 * as onResult's path argument; any other code goes to onError; then the owner and DownloadSwitch
 * drop the session.
 */
package com.tormelin.download;

import com.network.http.client.HttpClientSession;
import com.network.http.client.HttpResult;

class SessionFinishListener implements HttpClientSession.FinishListener {
    SessionFinishListener(HttpGetDownloadUtils httpGetDownloadUtils, DownloadSwitch.ResultCallback callback, HttpResult result, StringBuilder sb) {
        owner = httpGetDownloadUtils;
        this.callback = callback;
        this.result = result;
        this.sb = sb;
    }

    final HttpGetDownloadUtils owner;
    private final DownloadSwitch.ResultCallback callback;
    private final HttpResult result;
    private final StringBuilder sb;

    @Override
    public void onFinish(int sessionId, int resultCode) {
        if (callback != null)
            if (resultCode == 0)
                callback.onResult(result, sb.toString());
            else
                callback.onError(resultCode, null);
        // Cleanup runs whether or not a callback exists; the else above belongs to the resultCode
        // test.
        owner.onSessionFinished();
        DownloadSwitch.removeSession(sessionId);
    }
}
