/*
 * Confirm handler of the wireless dialog. It applies the wifi choice from the shared checks array
 * and shows a device-busy toast when the system refuses to switch wifi off. It then saves all
 * preferences either way.
 */
package com.tormelin.setting.power;

import android.content.DialogInterface;
import android.widget.Toast;

import com.fenlevel.swreader.R;

class WirelessConfirmListener implements DialogInterface.OnClickListener {
  final SavePowerDialogs owner;

  private final boolean[] checks;

  WirelessConfirmListener(SavePowerDialogs powerDialogs, boolean[] checks) {
    this.owner = powerDialogs;
    this.checks = checks;
  }

  @Override
  public void onClick(DialogInterface arg0, int arg1) {
    try {
      if (!owner.savePower.setWifiEnabled(owner.activity.getBaseContext(), checks[0])) {
        Toast.makeText(owner.activity, owner.activity.getString(R.string.set_device_busy),
            Toast.LENGTH_LONG).show();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Runs even after a refusal or an exception, so the chosen flag is stored regardless.
    owner.savePower.savePreferences();
  }
}
