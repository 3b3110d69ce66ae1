/*
 * Maps the sleep-timer buttons to minute values for ListenModeController.applyTimerMinutes.
 */
package com.tormelin.speech;

import android.view.View;

import com.fenlevel.swreader.R;

class SleepTimerClickListener implements View.OnClickListener
{
    final ListenModeController panel;
    
    SleepTimerClickListener(final ListenModeController panel) {
        this.panel = panel;
    }
    
    @Override
    public void onClick(final View v) {
        // The four presets pass 30 to 120 minutes, the custom button passes -1 and the no-time
        // button passes 0; any other id does nothing.
        switch (v.getId()) {
            case R.id.time_30: {
                this.panel.applyTimerMinutes(30);
                break;
            }
            case R.id.time_60: {
                this.panel.applyTimerMinutes(60);
                break;
            }
            case R.id.time_90: {
                this.panel.applyTimerMinutes(90);
                break;
            }
            case R.id.time_120: {
                this.panel.applyTimerMinutes(120);
                break;
            }
            // -1 is the value this handler sends for the custom choice, distinct from every preset
            // and from 0.
            case R.id.time_custom: {
                this.panel.applyTimerMinutes(-1);
                break;
            }
            case R.id.time_notime: {
                this.panel.applyTimerMinutes(0);
                break;
            }
        }
    }
}
