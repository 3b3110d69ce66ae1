package com.tormelin.bookread.text;

import android.view.View;

import com.tormelin.util.ClickGuard;
import com.tormelin.zone.dialog.ZoneDialogHelper;

/**
 * Page turning follows the check state: a true cancel flag blocks it, and false allows it.
 */
class ChapterWaitingListener implements ZoneDialogHelper.OnCheckedListener {
    final ChapterPullCallback activity;

    ChapterWaitingListener(ChapterPullCallback activity) {
        this.activity = activity;
    }

    @Override
    public void onChecked(View v, boolean cancel) {
        ClickGuard.setPageTurnEnabled(!cancel);
    }
}
