/*
 * Maps a session's HTTP status to ResultCallback calls. A 2xx code goes to onHttpSuccess, a 4xx or
 * 5xx code becomes onError with code -9, and any other code is only logged.
 */
package com.tormelin.download;

import android.content.Context;

import com.tormelin.changdulib.util.Logger;

class HttpStatusCallback extends HttpStatusHandler {
    HttpStatusCallback(HttpGetDownloadUtils httpGetDownloadUtils, Context context, String authedUrl, DownloadSwitch.ResultCallback callback) {
        super(context, authedUrl);
        owner = httpGetDownloadUtils;
        this.callback = callback;
    }

    final HttpGetDownloadUtils owner;
    private final DownloadSwitch.ResultCallback callback;

    @Override
    public void onHttpStatus(int sessionId, int httpStatus) {
        if (httpStatus >= 200 && httpStatus < 300 && callback != null) {
            callback.onHttpSuccess(httpStatus);
        } else {
            // Integer division gives the status class: 404 / 100 = 4 and 503 / 100 = 5 report an
            // error, while 304 / 100 = 3 is only logged.
            boolean isServerException = (httpStatus / 100 == 4 || httpStatus / 100 == 5);
            if (isServerException) {
                if (callback != null)
                    callback.onError(-9, null);
            } else {
                Logger.error("sessionId = " + sessionId
                        + ", httpStatus = " + httpStatus);
            }
        }
    }
}
