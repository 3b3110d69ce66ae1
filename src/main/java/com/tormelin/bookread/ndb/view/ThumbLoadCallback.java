/*
 * Hands a loaded PageLayer back to the owning ThumbImageView as a MSG_LOAD_PAGE message. The page
 * is then handled wherever the owner processes its messages, not inside this callback.
 */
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
        // The owner must treat MSG_LOAD_PAGE as a loaded page arriving.
        owner.sendObjectMessage(ThumbImageView.MSG_LOAD_PAGE, layer);
    }

}
