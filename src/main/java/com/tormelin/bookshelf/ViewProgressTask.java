/*
 * Carries a book index through an AsyncTask so a shelf slot is rebound on the UI thread. The
 * background step returns the first argument unchanged. In grid mode, the view's parent is then
 * bound to that index and the view is invalidated.
 */
package com.tormelin.bookshelf;

import android.os.AsyncTask;
import android.view.View;

class ViewProgressTask extends AsyncTask<Integer, Integer, Integer> {
    final ShelfDragCallback owner;
    private final View view;

    ViewProgressTask(ShelfDragCallback owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    protected Integer doInBackground(Integer... integers) {
        return passIndex(integers);
    }

    @Override
    protected void onPostExecute(Integer result) {
        rebindSlot(result);
    }

    protected Integer passIndex(Integer... integers) {
        // Needs at least one argument, which execute(k) supplies.
        return integers[0];
    }

    protected void rebindSlot(Integer result) {
        if (!owner.activity.isListMode()) {
            owner.activity.bindBookView((View) view.getParent(), result, true);
            view.invalidate();
        }
    }
}
