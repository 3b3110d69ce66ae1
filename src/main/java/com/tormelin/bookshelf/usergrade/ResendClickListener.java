/*
 * Resend button handler for one chat row: once the click guard passes, it hands the row's holder
 * and its current entry to the adapter's action listener.
 */
package com.tormelin.bookshelf.usergrade;

import android.view.View;

import com.tormelin.util.ClickGuard;

class ResendClickListener implements View.OnClickListener {

    /*package*/final MessageListAdapter adapter;
    private final MessageListAdapter.MessageViewHolder holder;

    ResendClickListener(MessageListAdapter adap, MessageListAdapter.MessageViewHolder holder) {
        this.adapter = adap;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Proceeds only when ClickGuard.canClick allows this view's hash code with a 1000
        // argument.
        if (ClickGuard.canClick(v.hashCode(), 1000)) {
            if (adapter.actionListener != null) {
                // holder.entry is read at click time, so it is the entry last bound to this row.
                adapter.actionListener.onMessageAction(holder, holder.entry);
            }
        }
    }
}
