/*
 * Runs on the looper of the thread that constructs it, which for the activity's field initializer
 * is the main thread. It turns each message code into the matching activity call, and unknown
 * codes do nothing.
 */
package com.tormelin.plugin;

import android.os.Handler;
import android.os.Message;

class PlugInCenterHandler extends Handler {

    PlugInCenterHandler(PlugInCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case PlugInCenterActivity.MSG_SHOW_LIST:
                activity.showPluginList();

                break;

            case PlugInCenterActivity.MSG_SHOW_ERROR:
                activity.showErrorPanel();

                break;

            case PlugInCenterActivity.MSG_SHOW_WAITING:
                // The isWaiting checks make repeated show or hide messages harmless.
                if (!activity.isWaiting()) {
                    activity.showWaiting(false, 1);
                }
                break;

            case PlugInCenterActivity.MSG_HIDE_WAITING:
                if (activity.isWaiting()) {
                    activity.hideWaiting();
                }
                break;

            default:
                break;
        }

        super.handleMessage(msg);
    }

    final PlugInCenterActivity activity;
}
