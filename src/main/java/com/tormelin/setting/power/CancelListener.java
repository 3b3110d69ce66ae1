/*
 * Handles the Cancel button of the wireless dialog. Its click leaves every setting and the
 * dialog's check choices untouched.
 */
package com.tormelin.setting.power;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {
  final SavePowerDialogs owner;

  CancelListener(SavePowerDialogs powerDialogs) {
    this.owner = powerDialogs;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
  }
}
