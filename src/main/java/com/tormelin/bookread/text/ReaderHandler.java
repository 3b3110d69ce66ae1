/*
 * Handler for SignRecommendView messages. MSG_SHOW_SIGN_ANIM plays the sign animation on
 * todaySignView with a null path, and MSG_SIGN_FINISH hides it; any other message goes to the base
 * Handler.
 */
package com.tormelin.bookread.text;

import android.os.Handler;
import android.os.Message;

class ReaderHandler extends Handler {
    final SignRecommendView owner;

    ReaderHandler(SignRecommendView owner) {
        this.owner = owner;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SignRecommendView.MSG_SHOW_SIGN_ANIM:
                this.owner.playSignAnimation(this.owner.todaySignView, null);
                break;
            case SignRecommendView.MSG_SIGN_FINISH:
                this.owner.hideSignAnimation();
                break;
            default:
                super.handleMessage(msg);
        }

    }
}
