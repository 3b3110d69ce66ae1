/*
 * Drives the jump seek bar. Its progress is in tenths of a percent, shown as text while dragging
 * and applied as a fraction when released, and the positions before and after the jump are
 * recorded in the page history.
 */
package com.tormelin.bookread.text;

import android.widget.SeekBar;

class ProgressSeekListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    ProgressSeekListener(TextViewerActivity textviewer)
    {
        super();
        activity = textviewer;
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
    	// Progress 456 shows "45.6" plus "0" and "%", i.e. "45.60%"; 1000 shows "100.00%".
    	activity.percentView.setText((new StringBuilder()).append((float)seekbar.getProgress() / 10F).append("0").append("%").toString());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar)
    {
        if(activity.textDraw != null && activity.textDraw.getPageHistory() != null)
        {
            PageHistory pagehistory = activity.textDraw.getPageHistory();
            // The pre-jump position is pushed only when the history already has something to move
            // to.
            if(pagehistory.hasPrevious() || pagehistory.hasNext())
            {
                TextPosition textposition = new TextPosition();
                activity.applyPosition(textposition);
                pagehistory.pushAndResetPosition(textposition);
                activity.updateNavButtons();
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar)
    {
        activity.jumpToProgress((float)seekbar.getProgress() / 1000F);
        if(activity.textDraw != null && activity.textDraw.getPageHistory() != null)
            activity.seekHandler.sendEmptyMessageDelayed(3326, 300L);
    }

    final TextViewerActivity activity;
}
