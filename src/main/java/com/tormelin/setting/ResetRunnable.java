/*
 * Runs the reset steps in order on the SettingOther reached through confirmListener: data reset,
 * SettingManager defaults, theme cache clear, reset flag, power defaults and offline data clean.
 */
package com.tormelin.setting;

import com.tormelin.common.DataResetHelper;
import com.tormelin.offline.OfflineDataCleaner;
import com.tormelin.setting.power.PowerSettings;
import com.tormelin.sensor.ThemeCacheManager;

class ResetRunnable implements Runnable {
    final ResetConfirmListener confirmListener;

    ResetRunnable(ResetConfirmListener listener) {
        this.confirmListener = listener;
    }

    @Override
    public void run() {
        DataResetHelper.reset(this.confirmListener.setting);
        SettingManager.getInstance().resetDefaults();
        ThemeCacheManager.clear();
        SettingManager.getInstance().setResetState(true);
        PowerSettings.resetToDefault();
        OfflineDataCleaner.clean();
        // The skin and view refresh goes through runOnUiThread because Android views may only be
        // changed on the main thread, whichever thread runs this.
        this.confirmListener.setting.runOnUiThread(new ResetDoneRunnable(this));
    }
}
