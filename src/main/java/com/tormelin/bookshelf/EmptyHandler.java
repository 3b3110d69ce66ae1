/*
 * Handler whose handleMessage ignores every message; posted runnables still run on its looper.
 */
package com.tormelin.bookshelf;

import android.os.Handler;
import android.os.Message;

class EmptyHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
    }
}
