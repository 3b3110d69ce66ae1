package com.tormelin.plugin;

import android.os.Handler;
import android.os.Message;

class PlugInCenterHandler extends Handler {

    PlugInCenterHandler(PlugInCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Literal codes mirror the activity's MSG_ constants: 1000 list, 1100 error, 1200 show
        // waiting, 1300 hide waiting.
        switch (msg.what) {
            case 1000:
                activity.showPluginList();

                break;

            case 1100:
                activity.showErrorPanel();

                break;

            case 1200:
                // These checks keep repeated show or hide messages from stacking.
                if (!activity.isWaiting()) {
                    activity.showWaiting(false, 1);
                }
                break;

            case 1300:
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
