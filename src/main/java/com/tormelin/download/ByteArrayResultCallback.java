/*
 * Feeds the outcome of an asynchronous byte download back to the synchronous downloadBytes.
 * Success copies the bytes into a shared HttpResult and sets the shared ResultMessage to 0. Any
 * error sets it to -9, and progress goes on to an optional ProgressCallback.
 */
package com.tormelin.download;

import com.tormelin.common.ResultMessage;
import com.network.http.client.HttpResult;

class ByteArrayResultCallback extends DownloadSwitch.ResultCallback<HttpResult> {
    ByteArrayResultCallback(HttpGetDownloadUtils httpGetDownloadUtils, DownloadSwitch.ProgressCallback progressCallback, HttpResult result, final ResultMessage message) {
        owner = httpGetDownloadUtils;
        callback = progressCallback;
        this.result= result;
        this.message = message;
    }

    final HttpGetDownloadUtils owner;
    private final DownloadSwitch.ProgressCallback callback;
    private final HttpResult result;
    private final ResultMessage message;

    @Override
    public void onResult(HttpResult result, String path) {
        // Writes into the caller's HttpResult, not the one delivered, because the synchronous
        // caller reads that object afterwards and its first and fallback attempts both pass the
        // same one.
        ByteArrayResultCallback.this.result.setData(result.getData());
        message.setResult(0);
    }

    @Override
    public void onError(int errorCode, Exception e) {
        message.setResult(-9);
    }

    @Override
    public void onProgress(int progress) {
        super.onProgress(progress);

        if (callback != null)
            callback.onProgress(progress);
    }
}
