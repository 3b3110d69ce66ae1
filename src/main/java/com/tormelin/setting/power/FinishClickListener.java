/*
 * Handles the Back button by finishing the power-saving settings activity.
 */
package com.tormelin.setting.power;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
  final SavePowerActivity activity;

  FinishClickListener(SavePowerActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    activity.finish();
  }
}
