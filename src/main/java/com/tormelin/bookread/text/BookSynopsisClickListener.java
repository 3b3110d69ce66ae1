/*
 * Opens the synopsis screen for a recommended book when its view is clicked. The click is dropped
 * if the guard rejects it or the owner view is busy. Otherwise the view's RecommendData tag is
 * copied into a BookInfo, and the owning activity starts SynopsisActivity for a result.
 */
package com.tormelin.bookread.text;

import android.content.Intent;
import android.view.View;

import com.tormelin.bookread.format.BookInfo;
import com.tormelin.bookshelf.synopsis.SynopsisActivity;
import com.tormelin.util.ClickGuard;

class BookSynopsisClickListener implements View.OnClickListener {
    final SignRecommendView owner;

    BookSynopsisClickListener(SignRecommendView owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        // Both checks must pass. A rejected click or a busy owner ends the handler without opening
        // anything.
        if (ClickGuard.isClickAllowed(SignRecommendView.REQUEST_CODE_SIGN_LOGIN, 2000) && !this.owner.isBusy()) {
            Object tag = view.getTag();
            // Views without a RecommendData tag are ignored, and the instanceof test alone already
            // rules out a null tag.
            if (tag != null && tag instanceof RecommendData) {
                RecommendData data = (RecommendData) tag;
                BookInfo info = new BookInfo();
                info.setResType(String.valueOf(data.getResType()));
                info.setBookId(data.bookId);
                info.setBookName(data.bookName);
                info.setImgUrl(data.imgUrl);
                info.setReadOnlineHref(data.readOnlineHref);
                info.setSourceId(data.sourceId);
                info.setAuthor(data.author);
                if (this.owner.activity != null) {
                    Intent intent = new Intent(this.owner.activity, SynopsisActivity.class);
                    intent.putExtra("internal_bookpath", "");
                    // The book travels as the "ndlfile" extra, next to an empty
                    // "internal_bookpath".
                    intent.putExtra("ndlfile", info);
                    this.owner.activity.startActivityForResult(intent, 100858687);
                }
            }

        }
    }
}
