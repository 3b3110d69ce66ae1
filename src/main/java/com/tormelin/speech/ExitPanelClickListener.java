/*
 * Swaps the exit-reading panel and the timer list in the panel's activity, then has
 * ListenModeController reapply the timer selection and the stopwatch background.
 */
package com.tormelin.speech;

import android.view.View;

import com.fenlevel.swreader.R;

class ExitPanelClickListener implements View.OnClickListener
{
    final ListenModeController panel;
    
    ExitPanelClickListener(final ListenModeController panel) {
        this.panel = panel;
    }
    
    @Override
    public void onClick(final View arg0) {
        // Playback is toggled only while the player reports playing; a paused or stopped player is
        // left alone.
        if (this.panel.player.getState() == BasePlayer.STATE_PLAYING) {
            this.panel.togglePlayback();
        }
        // If the exit panel is visible it is hidden and the timer list is shown; in every other
        // case, including a missing panel, the reverse is applied.
        if (this.panel.activity != null && this.panel.activity.findViewById(R.id.ll_exit_read) != null && this.panel.activity.findViewById(R.id.ll_exit_read).getVisibility() == 0) {
            this.panel.activity.findViewById(R.id.ll_exit_read).setVisibility(8);
            this.panel.activity.findViewById(R.id.ll_time_list).setVisibility(0);
        }
        else {
            this.panel.activity.findViewById(R.id.ll_exit_read).setVisibility(0);
            this.panel.activity.findViewById(R.id.ll_time_list).setVisibility(8);
        }
        this.panel.applyTimerSelection(true);
        this.panel.updateStopWatchBackground();
    }
}
