/*
 * On each click, builds a new day/night dialog from the activity's SavePowerDialogs and shows it,
 * so the dialog opens with the current SavePower values.
 */
package com.tormelin.setting.power;

import android.app.Dialog;
import android.view.View;

class DayNightClickListener implements View.OnClickListener {
  final SavePowerActivity activity;

  DayNightClickListener(SavePowerActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    Dialog dialog = activity.dialogs.buildDayNightDialog();
    dialog.show();
  }
}
