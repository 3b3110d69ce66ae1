package com.tormelin.bookread.text;

import android.os.Handler;
import android.os.Message;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.guide.WizardGuide;

/**
 * Runs after the viewer finishes initializing.
 */
class InitFinishHandler extends Handler {

    final TextViewerActivity activity;

    InitFinishHandler(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Logger.info("log initFinishHandler");
        TextViewerActivity.autoScrollParams = null;
        synchronized (activity.initFinished) {
            activity.initFinished = true;
            if (activity.getWaiting().isShowing()) {
                Logger.info("initfinish handler");
                activity.hideWaiting();
                if (activity.textDraw != null) {
                    activity.textDraw.setWaiting(false);
                }
            }
            // Returning from the listen rotation takes priority. Auto play asked by the intent
            // (listenSpeed) is handled only otherwise: it is cleared, then message 0 goes to
            // prepareContentHandler after 500 ms, which starts listening.
            if (activity.isListenScreen) {
                activity.isListenScreen = false;
                activity.prepareContent(false);
            } else if (activity.listenSpeed != 0) {
                activity.listenSpeed = 0;
                activity.retainedAutoPlay = false;
                activity.prepareContentHandler.sendEmptyMessageDelayed(0, 500);
            }
            // Requested, still-running auto-scroll gets its panel shown and message 0 posted to
            // autoScrollStartHandler after 3000 ms.
            if (activity.isEnable && activity.autoScrollRequested && !activity.autoScrollStopped) {
                if (activity.autoScroller != null) {
                    activity.autoScroller.setPanelVisible(true);
                }
                activity.autoScrollStartHandler.sendEmptyMessageDelayed(0, 3000);
            }
        }
        // A pending reload replaces the guide: the chapter reloads after 100 ms, and the flag is
        // cleared so it happens only once.
        if (activity.pendingReload) {
            DelayedRefreshHandler handler = new DelayedRefreshHandler(this);
            handler.sendEmptyMessageDelayed(0, 100);
            activity.pendingReload = false;
        } else {
            WizardGuide.showGuide(activity, WizardGuide.GuideType.text_viewer);
        }
    }
}
