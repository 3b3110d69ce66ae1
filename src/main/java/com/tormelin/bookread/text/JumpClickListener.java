package com.tormelin.bookread.text;

import android.view.View;

import com.fenlevel.swreader.R;

class JumpClickListener
    implements android.view.View.OnClickListener
{

    JumpClickListener(TextViewerActivity textviewer)
    {
        super();
        activity = textviewer;
    }

    @Override
    public void onClick(View view)
    {
        activity.hideJumpBottomPanel();
        activity.hideJumpTopPanel();
        // The end button jumps through goToNextChapter; any other view goes through goToPreviousChapter. The
        // panels are hidden first.
        if(view.getId() == R.id.jumpi_end)
            activity.goToNextChapter(false, false, 0, true, false);
        else
            activity.goToPreviousChapter(true, true, true, false);
    }

    final TextViewerActivity activity;
}
