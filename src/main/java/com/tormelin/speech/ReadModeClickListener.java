/*
 * Switches speech between the local and online engines. Each button dismisses any waiting dialog,
 * stops the player, clears the text highlight, stores the new play mode, rebuilds the player and
 * controls, and finally syncs the timer state.
 */
package com.tormelin.speech;

import android.view.View;

import com.tormelin.common.ToastUtil;
import com.tormelin.download.DownloadHelper;
import com.fenlevel.swreader.R;

class ReadModeClickListener implements View.OnClickListener
{
    final ListenModeController panel;
    
    ReadModeClickListener(final ListenModeController panel) {
        this.panel = panel;
    }
    
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.bt_read_local: {
                if (this.panel.activity.isWaiting()) {
                    this.panel.activity.hideWaiting();
                }
                if (this.panel.player != null) {
                    this.panel.player.stop();
                    if (this.panel.textDraw != null) {
                        this.panel.textDraw.clearHighlight();
                        this.panel.textDraw.invalidate();
                    }
                }
                // Local mode needs a ready engine. If it is not ready, the install dialog is shown
                // and the method returns, so syncTimerState is skipped.
                if (this.panel.isPlayerReady(this.panel.player)) {
                    // Writes the current speed back unchanged before the mode changes.
                    PlaySettings.setPlaySpeed(PlaySettings.getPlaySpeed());
                    PlaySettings.setPlayMode(PlaySettings.getLocalPlayValue());
                    this.panel.refreshPlayer();
                    this.panel.refreshControls();
                    break;
                }
                this.panel.showInstallDialog(this.panel.player);
                return;
            }
            case R.id.bt_read_online: {
                // Online mode is refused with a toast when there is no network, and the current
                // player is left untouched.
                if (!DownloadHelper.isNetworkAvailable()) {
                    ToastUtil.show(R.string.error_iflytek_online_cannt_chg);
                    return;
                }
                if (this.panel.activity.isWaiting()) {
                    this.panel.activity.hideWaiting();
                }
                if (this.panel.player != null) {
                    this.panel.player.stop();
                    if (this.panel.textDraw != null) {
                        this.panel.textDraw.clearHighlight();
                        this.panel.textDraw.invalidate();
                    }
                }
                PlaySettings.setPlaySpeed(PlaySettings.getPlaySpeed());
                PlaySettings.setPlayMode(0);
                this.panel.refreshPlayer();
                this.panel.refreshControls();
                break;
            }
        }
        // Reached after a successful switch and also for any other view id.
        this.panel.syncTimerState();
    }
}
