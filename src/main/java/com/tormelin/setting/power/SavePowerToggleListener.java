/*
 * Handles taps on the title, label and checkbox of the power-saving screen, which all flip one
 * on/off state kept in the checkbox's selected flag. Turning the mode on stores it, then
 * recomputes and applies the power-saving brightness. Turning it off stores it and applies the
 * SettingManager brightness. In both cases the three option rows are enabled or disabled and
 * recolored to match.
 */
package com.tormelin.setting.power;

import android.view.View;
import android.widget.TextView;

import com.tormelin.setting.SettingManager;
import com.fenlevel.swreader.R;

class SavePowerToggleListener implements View.OnClickListener {
    final SavePowerActivity activity;

    SavePowerToggleListener( SavePowerActivity activity) {
      this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
      switch(v.getId()) {
      case R.id.save_power_title:
      case R.id.checkbox_save_power:
      case R.id.name_label:
      
        View checkbox = activity.findViewById(R.id.checkbox_save_power);
        // The checkbox's selection is the only record of the state here, so a tap on the title or
        // label flips it as well.
        boolean isOn = !checkbox.isSelected();
        checkbox.setSelected(isOn);
        
        if(isOn){
            activity.settingContent.setSavePowerMode(SavePower.SETTING_ON);
            // The state must be refreshed before applyState, which applies whatever currentState
            // holds.
            SavePower.getInstance().refreshState();
            SavePower.getInstance().applyState(activity);
          }else{
            activity.settingContent.setSavePowerMode(SavePower.SETTING_OFF);
            SavePower.applySystemLight(activity, SettingManager.getInstance().getBrightness());
          }

	     ((TextView)activity.findViewById(R.id.setDayNight)).setEnabled(isOn);
	     ((TextView)activity.findViewById(R.id.setLowBattery)).setEnabled(isOn);
	     ((TextView)activity.findViewById(R.id.setWirelessConnect)).setEnabled(isOn);
	     activity.updateTextColors(isOn);
        break;
      }
    }
  }
