/*
 * Drives the SignRecommendView while a random-book request runs. onStart shows loading and
 * disables the replace button, and onResult or onFailed hide loading and re-enable it. Code "0"
 * with books fills pushBookList and shows content; code "0" with no books shows the no-random-book
 * message. The three methods are synchronized on this callback.
 */
package com.tormelin.bookread.text;

import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.fenlevel.swreader.R;

import java.util.ArrayList;

class RandomBookCallback implements RecommendRequestManager.Callback {
    final SignRecommendView owner;

    RandomBookCallback(SignRecommendView owner) {
        this.owner = owner;
    }

    public synchronized void onStart() {
        this.owner.showLoading(false, 1);
        if (this.owner.replaceButton != null) {
            this.owner.replaceButton.setEnabled(false);
        }

    }

    public synchronized void onResult(RandomBookResult result) {
        this.owner.hideLoading();
        if (this.owner.replaceButton != null) {
            this.owner.replaceButton.setEnabled(true);
        }

        if (result != null && !TextUtils.isEmpty(result.getCode()) && "0".equals(result.getCode())) {
            if (result.getBooks() != null && !result.getBooks().isEmpty()) {
                // signDayIndex advances only when a non-empty book list arrives. An empty list
                // shows the "none" message and leaves both the index and pushBookList unchanged.
                this.owner.signDayIndex = this.owner.signDayIndex + 1;
                this.owner.pushBookList = (ArrayList) result.getBooks();
                this.owner.showContent();
            } else {
                this.owner.showError(ApplicationInit.appContext.getString(R.string.shakeshare_none_random));
            }
        } else {
            // A null result, an empty code or any code other than "0" lands here, and showError
            // gets null.
            this.owner.showError(null);
        }

    }

    public synchronized void onFailed() {
        this.owner.hideLoading();
        if (this.owner.replaceButton != null) {
            this.owner.replaceButton.setEnabled(true);
        }

        this.owner.showError(null);
    }
}
