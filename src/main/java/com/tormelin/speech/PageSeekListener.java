/*
 * Handles the speed seek bar. Dragging updates a percent label and saves the raw progress as the
 * play speed, starting a drag stops playback, and releasing the thumb sends the speed to the
 * player.
 */
package com.tormelin.speech;

import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlevel.swreader.R;

class PageSeekListener implements SeekBar.OnSeekBarChangeListener
{
    final ListenModeController panel;
    
    PageSeekListener(final ListenModeController panel) {
        this.panel = panel;
    }
    
    public void onStopTrackingTouch(final SeekBar seekBar) {
        // Values up to 99 are raised by one and values above 99 pass through, so 0 becomes 1, 50
        // becomes 51 and 100 stays 100.
        this.panel.player.setSpeed((seekBar.getProgress() > 99) ? seekBar.getProgress() : (seekBar.getProgress() + 1));
    }
    
    public void onStartTrackingTouch(final SeekBar seekBar) {
        if (this.panel.player.getState() != BasePlayer.STATE_STOPPED) {
            this.panel.stopPlayback(false, true);
        }
    }
    
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Zero is shown as 1% to match the minimum sent on release, although 0 is still what gets
        // saved.
        if (progress > 0) {
            final TextView v = (TextView)this.panel.activity.findViewById(R.id.TextViewPercent2);
            v.setText(new StringBuilder(String.valueOf(progress)).append("%").toString());
        }
        else {
            final TextView v = (TextView)this.panel.activity.findViewById(R.id.TextViewPercent2);
            v.setText("1%");
        }
        PlaySettings.setPlaySpeed(progress);
    }
}
