/*
 * Handles any message, whatever it holds, by showing the chapter-update guide, but only while the
 * viewer does not report itself online-ready.
 */
package com.tormelin.bookread.text;

import android.os.Handler;
import android.os.Message;

import com.tormelin.common.guide.WizardGuide;

class ChapterUpdateHandler extends Handler {
    final TextViewerActivity activity;

    ChapterUpdateHandler(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!activity.isOnlineReady()) {
            WizardGuide.showGuide(activity, WizardGuide.GuideType.chapter_update);
        }
    }
}
