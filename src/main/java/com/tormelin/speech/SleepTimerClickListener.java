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
        switch (v.getId()) {
            case R.id.time_30: {
                this.panel.applySleepTimer(30);
                break;
            }
            case R.id.time_60: {
                this.panel.applySleepTimer(60);
                break;
            }
            case R.id.time_90: {
                this.panel.applySleepTimer(90);
                break;
            }
            case R.id.time_120: {
                this.panel.applySleepTimer(120);
                break;
            }
            case R.id.time_custom: {
                this.panel.applySleepTimer(-1);
                break;
            }
            case R.id.time_notime: {
                this.panel.applySleepTimer(0);
                break;
            }
        }
    }
}
