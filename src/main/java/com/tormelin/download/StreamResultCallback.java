/*
 * Turns a byte download into an InputStream result: non-empty bytes are wrapped in a buffered
 * in-memory stream for the wrapped callback, and errors are forwarded unchanged.
 */
package com.tormelin.download;

import com.network.http.client.HttpResult;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;

class StreamResultCallback extends DownloadSwitch.ResultCallback<HttpResult> {
    StreamResultCallback(HttpGetDownloadUtils httpGetDownloadUtils, DownloadSwitch.ResultCallback callback) {
        owner = httpGetDownloadUtils;
        this.callback = callback;

    }

    final HttpGetDownloadUtils owner;
    private final DownloadSwitch.ResultCallback callback;

    @Override
    public void onResult(HttpResult result, String path) {
        // With a null callback or a null HttpResult nothing is called at all.
        if (callback != null && result != null) {
            byte[] bytes = result.getData();
            // Null or zero-length data passes a null stream on to the callback.
            if (bytes != null && bytes.length > 0)
                callback.onResult(new BufferedInputStream(new ByteArrayInputStream(bytes)), path);
            else
                callback.onResult(null, path);
        }
    }

    @Override
    public void onError(int errorCode, Exception e) {
        if (callback != null)
            callback.onError(errorCode, e);
    }

    @Override
    public void onProgress(int progress) {
        super.onProgress(progress);
    }
}
