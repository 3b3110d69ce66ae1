/*
 * Turns the session's connect event into ResultCallback calls. Status 0 is reported through
 * onProgress; any other status is logged and passed to onError with that status as the code and no
 * exception.
 */
package com.tormelin.download;

import com.tormelin.changdulib.util.Logger;
import com.network.http.client.HttpClientSession;

class ConnectStatusListener implements HttpClientSession.ConnectListener {
    ConnectStatusListener(HttpGetDownloadUtils httpGetDownloadUtils, DownloadSwitch.ResultCallback resultCallback) {
        owner = httpGetDownloadUtils;
        callback = resultCallback;
    }

    final HttpGetDownloadUtils owner;
    private final DownloadSwitch.ResultCallback callback;

    @Override
    public void onConnect(int sessionId, int connectStatus) {
        if (connectStatus == 0) {
            // The value reaching onProgress here is the session id.
            if (callback != null)
                callback.onProgress(sessionId);

        } else {
            Logger.error("sessionId = " + sessionId
                    + ", connectStatus = " + connectStatus);

            if (callback != null)
                callback.onError(connectStatus, null);
        }
    }
}
