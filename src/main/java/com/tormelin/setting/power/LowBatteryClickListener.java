/*
 * On each click, builds and shows the light dialog in mode 0, which makes it edit the low-battery
 * brightness.
 */
package com.tormelin.setting.power;

import android.app.Dialog;
import android.view.View;

class LowBatteryClickListener implements View.OnClickListener {
  final SavePowerActivity activity;

  LowBatteryClickListener(SavePowerActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    Dialog dialog = activity.dialogs.buildLightDialog(0);
    dialog.show();
  }
}
