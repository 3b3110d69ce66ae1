/*
 * Appends each text chunk the session delivers to a StringBuilder shared with the session's finish
 * listener, which in downloadBytes passes the joined text as onResult's path argument.
 */
package com.tormelin.download;

import com.network.http.client.HttpClientSession;

class DataAppendListener implements HttpClientSession.DataListener {
    DataAppendListener(HttpGetDownloadUtils httpGetDownloadUtils, StringBuilder stringBuilder) {
        owner = httpGetDownloadUtils;
        sb = stringBuilder;
    }

    final HttpGetDownloadUtils owner;
    private final StringBuilder sb;

    @Override
    public void onData(int sessionId, String data) {
        sb.append(data);
    }
}
