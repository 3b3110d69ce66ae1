/*
 * Handler that shows the bookshelf folder guide on the activity for every message it receives,
 * without reading the message's code or payload.
 */
package com.tormelin.bookshelf;

import android.os.Handler;
import android.os.Message;

import com.tormelin.common.guide.WizardGuide;

class BookShelfGuideHandler extends Handler {
    final BookShelfActivity activity;

    BookShelfGuideHandler(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        WizardGuide.showGuide(activity, WizardGuide.GuideType.book_shelf_foder);
    }
}
