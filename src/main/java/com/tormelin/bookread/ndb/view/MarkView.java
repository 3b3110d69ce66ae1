/*
 * Frame layout that inflates the mark_view layout as its one child, from every constructor.
 */
package com.tormelin.bookread.ndb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.fenlevel.swreader.R;

public class MarkView extends FrameLayout {

    public MarkView(Context context) {
        super(context);
        inflateMarkLayout();
    }

    public MarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateMarkLayout();
    }

    public MarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateMarkLayout();
    }

    private void inflateMarkLayout() {
        LayoutInflater li = LayoutInflater.from(getContext());
        // With a null parent the inflated root drops its XML layout params, so addView gives it
        // the frame layout defaults.
        addView(li.inflate(R.layout.mark_view, null));
    }
}
