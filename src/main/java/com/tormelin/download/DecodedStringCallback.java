/*
 * Decodes a byte download into text and hands the string, with the same path, to the wrapped
 * String callback; errors pass through unchanged.
 */
package com.tormelin.download;

import android.text.TextUtils;

import com.tormelin.changdulib.util.Logger;
import com.network.http.client.HttpResult;

class DecodedStringCallback extends DownloadSwitch.ResultCallback<HttpResult> {
    DecodedStringCallback(HttpGetDownloadUtils httpGetDownloadUtils, String encoding, DownloadSwitch.ResultCallback callback) {
        owner = httpGetDownloadUtils;
        charsetName = encoding;
        this.callback = callback;
    }

    final HttpGetDownloadUtils owner;
    private final String charsetName;
    private final DownloadSwitch.ResultCallback callback;

    @Override
    public void onResult(HttpResult result, String path) {
        byte[] bytes = result.getData();
        String content = null;
        if (bytes != null)
            try {
                // An empty or null charset name falls back to UTF-8. An unsupported name throws,
                // which is logged and leaves content null.
                content = new String(bytes, TextUtils.isEmpty(charsetName) ? "UTF-8" : charsetName);
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }
        // Null bytes or a failed decode still call onResult, with a null string.
        if (callback != null)
            callback.onResult(content, path);
    }

    @Override
    public void onError(int errorCode, Exception e) {
        if (callback != null)
            callback.onError(errorCode, e);
    }
}
