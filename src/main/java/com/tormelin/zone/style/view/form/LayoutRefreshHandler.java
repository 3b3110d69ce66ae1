/*
 * Handler reached through a DetailWebViewClient. On any message it resets the Pyh form view to
 * full width with wrap-content height, shows its overlay view if present, and re-applies the
 * layout's history state.
 */
package com.tormelin.zone.style.view.form;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tormelin.zone.style.view.StyleLayout;

class LayoutRefreshHandler extends Handler {

    final StylePyhFormView.DetailWebViewClient holder;

    LayoutRefreshHandler(StylePyhFormView.DetailWebViewClient holder) {
        this.holder = holder;
    }

    @Override
    public void handleMessage(Message msg) {
        holder.pyhView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (holder.pyhView.overlayView != null) {
            holder.pyhView.overlayView.setVisibility(View.VISIBLE);
        }
        StyleLayout styleLayout = holder.pyhView.getStyleLayout();
        if (styleLayout != null) {
            // Passes the current history state back in, so setHistoryState runs again with an
            // unchanged value.
            styleLayout.setHistoryState(styleLayout.getHistoryState());
        }
    }

}
