/*
 * Last step of the reset: reloads the skin and refreshes SettingOther's state, then re-skins the
 * parent activity, through onSkinChanged(false) for a Setting and SkinManager.applySkin otherwise;
 * without a parent nothing more happens.
 */
package com.tormelin.setting;

import android.app.Activity;

import com.tormelin.sensor.SkinManager;

class ResetDoneRunnable implements Runnable {
    final ResetRunnable resetRunnable;

    ResetDoneRunnable(ResetRunnable runnable) {
        this.resetRunnable = runnable;
    }

    @Override
    public void run() {
        SkinManager.getInstance().reload();
        this.resetRunnable.confirmListener.setting.refreshState();
        Activity parent = this.resetRunnable.confirmListener.setting.getParent();
        if (parent != null) {
            if (parent instanceof Setting) {
                ((Setting) parent).onSkinChanged(false);
            } else {
                SkinManager.getInstance().applySkin(parent, false);
            }
        }
    }
}
