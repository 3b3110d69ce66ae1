/*
 * Follows the hint dialog's view state: page turning is enabled when cancel is false and disabled
 * when it is true.
 */
package com.tormelin.bookread.text;

import android.view.View;

import com.tormelin.util.ClickGuard;
import com.tormelin.zone.dialog.HintDialog;

class MulityWaitingListener implements HintDialog.ViewStateListener {
    final MulityWmlPullCallback activity;

    MulityWaitingListener(MulityWmlPullCallback activity) {
        this.activity = activity;
    }

    @Override
    public void onViewStateChanged(View v, boolean cancel) {
        ClickGuard.setPageTurnEnabled(!cancel);
    }
}
