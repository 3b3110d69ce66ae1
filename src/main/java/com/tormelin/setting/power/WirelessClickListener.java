/*
 * On each click, builds a new wireless dialog from the activity's SavePowerDialogs and shows it,
 * with its box starting from the stored wifi flag.
 */
package com.tormelin.setting.power;

import android.app.Dialog;
import android.view.View;

class WirelessClickListener implements View.OnClickListener {
  final SavePowerActivity activity;

  WirelessClickListener(SavePowerActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    Dialog dialog = activity.dialogs.buildWirelessDialog();
    dialog.show();
  }
}
