/*
 * Reloads the sign state through the owning SignRecommendView when the view with id replace is
 * clicked; clicks on any other view are ignored.
 */
package com.tormelin.bookread.text;

import android.view.View;

import com.fenlevel.swreader.R;

class ReplaceClickListener implements View.OnClickListener {
    final SignRecommendView owner;

    ReplaceClickListener(SignRecommendView owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.replace:
                this.owner.loadSignState();

            default:
        }
    }
}
