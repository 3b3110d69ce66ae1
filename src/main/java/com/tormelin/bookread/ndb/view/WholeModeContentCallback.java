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
        // With MSG_SHOW_ITEM, rendering happens in the owner's onMessage rather than inside this
        // callback.
        owner.sendMessage(owner.obtainMessage(WholeModeView.MSG_SHOW_ITEM, layer));
    }
}
