/*
 * Receives the text from the second, host-rewritten attempt in the synchronous downloadText. It
 * appends the string to the builder the caller returns, sets the shared ResultMessage to 0, or to
 * -9 on error, and forwards progress.
 */
package com.tormelin.download;

import com.tormelin.common.ResultMessage;

class FallbackStringResultCallback extends DownloadSwitch.ResultCallback<String> {
    FallbackStringResultCallback(HttpGetDownloadUtils httpGetDownloadUtils, DownloadSwitch.ProgressCallback progressCallback, StringBuilder sb, ResultMessage message) {
        owner = httpGetDownloadUtils;
        callback = progressCallback;
        this.sb = sb;
        this.message = message;
    }

    final HttpGetDownloadUtils owner;
    private final DownloadSwitch.ProgressCallback callback;
    private final StringBuilder sb;
    private final ResultMessage message;

    @Override
    public void onResult(String result, String path) {
        sb.append(result);
        // Success is recorded after the append, so a 0 is seen only once the text is in the
        // builder.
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
