/*
 * Handles the reading-position seek bar, whose progress is in thousandths. Dragging shows a whole
 * percent, starting a drag stops playback, and releasing seeks the controller.
 */
package com.tormelin.speech;

import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlevel.swreader.R;

class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener
{
    final ListenModeController panel;
    
    ProgressSeekListener(final ListenModeController panel) {
        this.panel = panel;
    }
    
    public void onStopTrackingTouch(final SeekBar seekBar) {
        // Progress 537 seeks to 0.537 and is labelled 53%, because the integer division in
        // onProgressChanged drops the last digit.
        this.panel.controller.seekTo(seekBar.getProgress() / 1000.0f);
    }
    
    public void onStartTrackingTouch(final SeekBar seekBar) {
        if (this.panel.player.getState() != BasePlayer.STATE_STOPPED) {
            this.panel.stopPlayback(false, true);
        }
    }
    
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        final TextView v = (TextView)this.panel.activity.findViewById(R.id.TextViewPercent);
        v.setText(new StringBuilder(String.valueOf(progress / 10)).append("%").toString());
    }
}
