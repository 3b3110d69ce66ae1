/*
 * Parses a downloaded byte array into a W3C DOM Document through
 * HttpGetDownloadUtils.parseDocument and hands it to the wrapped callback; error reports are
 * forwarded unchanged.
 */
package com.tormelin.download;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;

import org.w3c.dom.Document;

import com.tormelin.changdulib.util.Logger;
import com.network.http.client.HttpResult;

class DocumentResultCallback extends DownloadSwitch.ResultCallback<HttpResult> {
    DocumentResultCallback(HttpGetDownloadUtils httpGetDownloadUtils, DownloadSwitch.ResultCallback callback) {
        owner = httpGetDownloadUtils;
        this.callback = callback;
    }

    final HttpGetDownloadUtils owner;
    private final DownloadSwitch.ResultCallback callback;

    @Override
    public void onResult(HttpResult result, String path) {
        byte[] bytes = result.getData();

        // Null data passes a null document on to the callback.
        if (bytes != null) {
            BufferedInputStream is = new BufferedInputStream(new ByteArrayInputStream(bytes));
            if (is != null) {
                Document doc = null;

                // Any Throwable from parsing is caught and logged, so a body that cannot be parsed
                // still reaches the callback, as a null document.
                try {
                    doc = HttpGetDownloadUtils.parseDocument(is);
                } catch (Throwable e) {
                    Logger.printStackTrace(e);
                }

                callback.onResult(doc, path);
            }
        } else {
            callback.onResult(null, path);
        }
    }

    @Override
    public void onError(int errorCode, Exception e) {
        // The callback must be non-null here: neither this method nor onResult checks it before
        // calling.
        callback.onError(errorCode, e);
    }

    @Override
    public void onProgress(int progress) {
        super.onProgress(progress);
    }
}
