package com.tormelin.bookread.ndb.view;

import com.tormelin.changdulib.parser.ndb.ResultCallback;
import com.tormelin.changdulib.parser.ndb.layer.PageLayer;

class ThumbLoadCallback extends ResultCallback<PageLayer> {
    final ThumbImageView owner;

    ThumbLoadCallback(ThumbImageView owner) {
        super();
        this.owner = owner;
    }
    @Override
    public void onResult(PageLayer layer) {
        // The owner must treat message code 1 as a loaded page arriving.
        owner.sendObjectMessage(1, layer);
    }

}
