/*
 * Receives the second, host-rewritten file download attempt in downloadFileSync. It writes the
 * integer result and path into the shared ResultMessage, sets -9 on error and forwards progress to
 * the optional ProgressCallback.
 */
package com.tormelin.download;

import com.tormelin.common.ResultMessage;

class FallbackIntResultCallback extends DownloadSwitch.ResultCallback<Integer> {
    FallbackIntResultCallback(HttpGetDownloadUtils httpGetDownloadUtils, DownloadSwitch.ProgressCallback progressCallback, ResultMessage message) {
        owner = httpGetDownloadUtils;
        callback = progressCallback;
        this.message = message;
    }

    final HttpGetDownloadUtils owner;
    private final DownloadSwitch.ProgressCallback callback;
    private final ResultMessage message;

    @Override
    public void onResult(Integer result, String path) {
        // The integer is stored as given, so downloadFileSync counts only a 0 as success.
        message.setResult(result);
        message.setMessage(path);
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
