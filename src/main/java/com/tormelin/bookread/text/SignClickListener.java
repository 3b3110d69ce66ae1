/*
 * Sets the sign button's label to the comment_signing text when the button exists, then asks the
 * owning SignRecommendView to send the sign request.
 */
package com.tormelin.bookread.text;

import android.view.View;

import com.fenlevel.swreader.R;

class SignClickListener implements View.OnClickListener {
    final SignRecommendView owner;

    SignClickListener(SignRecommendView owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        if (this.owner.btn_sign != null) {
            this.owner.btn_sign.setText(R.string.comment_signing);
        }

        this.owner.requestSign();
    }
}
