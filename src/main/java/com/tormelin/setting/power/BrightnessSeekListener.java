/*
 * Listens to the day brightness slider of the day/night dialog. Each progress change updates the
 * label and previews that level on the owner's activity window through the curved brightness
 * setter. Touch start and stop do nothing.
 */
package com.tormelin.setting.power;

import android.widget.SeekBar;
import android.widget.TextView;

import com.tormelin.common.BrightnessRegulator;

class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
  final SavePowerDialogs owner;
  private final TextView valueText;

  BrightnessSeekListener(SavePowerDialogs powerDialogs, TextView valueView) {
    this.owner = powerDialogs;
    this.valueText = valueView;
  }
  
  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // The label shows "value/max", for example "63/255" when max is 255.
    valueText.setText(progress + "/" + seekBar.getMax());
    // This only previews the level. This listener stores nothing in SavePower.
    BrightnessRegulator.setWindowBrightnessCurved(owner.activity, progress);
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    
  }
}
