/*
 * Runnable that sets the sign button's label back to the comment_sign text, doing nothing when the
 * button is absent.
 */
package com.tormelin.bookread.text;

import com.fenlevel.swreader.R;

class ResetSignRunnable implements Runnable {
    final SignRecommendView.SignRequest owner;

    ResetSignRunnable(SignRecommendView.SignRequest owner) {
        this.owner = owner;
    }

    public void run() {
        if (this.owner.signView.btn_sign != null) {
            this.owner.signView.btn_sign.setText(R.string.comment_sign);
        }

    }
}
