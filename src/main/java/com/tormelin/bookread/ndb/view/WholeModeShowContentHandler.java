/*
 * Any message at all makes the owner's content column visible. WholeModeView posts one message a
 * second after adding a page thumbnail.
 */
package com.tormelin.bookread.ndb.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class WholeModeShowContentHandler extends Handler {
    final WholeModeView owner;

    WholeModeShowContentHandler(WholeModeView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        owner.contentLayout.setVisibility(View.VISIBLE);
    }
}
