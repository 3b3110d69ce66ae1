/*
 * Handles only message 3501, which hides the owner's text-size indicator if it exists and is
 * visible. WholeModeView sends 3501 two seconds after a pinch resize ends, so the indicator
 * lingers briefly. Other codes are ignored.
 */
package com.tormelin.bookread.ndb.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class WholeModeTextSizeHideHandler extends Handler {
    final WholeModeView owner;

    WholeModeTextSizeHideHandler(WholeModeView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 3501:
                if (owner.textSizeInclude != null
                        && owner.textSizeInclude.getVisibility() == View.VISIBLE) {
                    owner.textSizeInclude.setVisibility(View.GONE);
                }
                break;
        }
    }
}
