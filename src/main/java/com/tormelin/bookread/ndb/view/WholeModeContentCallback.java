package com.tormelin.bookread.ndb.view;

import com.tormelin.changdulib.parser.ndb.ResultCallback;
import com.tormelin.changdulib.parser.ndb.layer.NdbLayer;

class WholeModeContentCallback extends ResultCallback<NdbLayer> {
    final WholeModeView owner;

    WholeModeContentCallback(WholeModeView owner) {
        super();
        this.owner = owner;
    }
    @Override
    public void onResult(NdbLayer layer) {
        // Code 2 is MSG_SHOW_ITEM, so rendering happens in the owner's onMessage rather than
        // inside this callback.
        owner.sendMessage(owner.obtainMessage(2, layer));
    }
}
