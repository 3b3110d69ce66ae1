/*
 * Leaves the black screen if it is showing. Otherwise it starts or resumes playback as needed and
 * shows the black screen. In both cases the listen settings are hidden.
 */
package com.tormelin.speech;

import android.view.View;

class PanelToggleListener implements View.OnClickListener
{
    final ListenModeController panel;
    
    PanelToggleListener(final ListenModeController panel) {
        this.panel = panel;
    }
    
    @Override
    public void onClick(final View arg0) {
        if (this.panel.blackScreenShown) {
            this.panel.hideBlackScreen();
        }
        else {
            if (this.panel.player != null && this.panel.player.getState() != BasePlayer.STATE_PLAYING) {
                // Paused players resume; stopped or idle players go through startPlayerWithChecks.
                if (this.panel.player.getState() != BasePlayer.STATE_PAUSED) {
                    this.panel.startPlayerWithChecks(true, false);
                }
                else {
                    this.panel.resumePlayer();
                }
            }
            this.panel.showBlackScreen();
        }
        this.panel.hideListenSettings();
    }
}
