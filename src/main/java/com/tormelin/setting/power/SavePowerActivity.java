/*
 * Screen for switching power saving on or off and for opening its day/night, low-battery and
 * wireless dialogs. onCreate builds a SavePowerDialogs, which the row click listeners reach
 * through the dialogs field. initViews enables and colors the three rows according to the stored
 * mode. On each resume, the current system brightness goes into the ModeSet snapshot. Then either
 * the power-saving state is recomputed and applied, or the SettingManager brightness is applied
 * directly.
 */
package com.tormelin.setting.power;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.common.BrightnessRegulator;
import com.tormelin.setting.SettingManager;
import com.fenlevel.swreader.R;

public class SavePowerActivity extends BaseActivity {
	/**
	 * Set in onCreate before initViews, so the row listeners created there find it set when
	 * clicked.
	 */
	SavePowerDialogs dialogs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_save_power);

		// Must come before initViews, because the click listeners read this field.
		dialogs = new SavePowerDialogs(this, this);
		initViews();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		BrightnessRegulator.syncSystemAutoBrightness();
		// The snapshot is updated before any state is applied, because MODE_NORMAL applies the
		// snapshot's brightness.
		SavePower.getModeSet().updateSystemLight(SavePower.readBrightness(this));
		if(settingContent.getSavePowerMode()==SavePower.SETTING_ON){
			SavePower.getInstance().refreshState();
			// This also drops any pending delayed screen light before applying.
			SavePower.applyCurrentState(this);
		}else {
			// With power saving off, any pending delayed light is cancelled and the SettingManager
			// brightness is applied now.
			SavePower.cancelPendingAndApply(this, SettingManager.getInstance().getBrightness());
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		BrightnessRegulator.logSystemAutoBrightness();
	}
	
	@Override
	public void onSkinChanged(boolean b) {
		super.onSkinChanged(b);
		
	}
	
	private void initViews(){	
		// The rows start disabled when power saving is off. The title, label and checkbox all
		// share one toggle listener.
		boolean isOn = SettingManager.getInstance().getSavePowerMode()==SavePower.SETTING_ON;
		
        TextView daySet=(TextView)this.findViewById(R.id.setDayNight);
        daySet.setEnabled(isOn);
        daySet.setOnClickListener(new DayNightClickListener(this));

        TextView lowBatteryLight=(TextView)this.findViewById(R.id.setLowBattery);
        lowBatteryLight.setEnabled(isOn);
        lowBatteryLight.setOnClickListener(new LowBatteryClickListener(this));

        TextView wifiSet=(TextView)this.findViewById(R.id.setWirelessConnect);
        wifiSet.setEnabled(isOn);
        wifiSet.setOnClickListener(new WirelessClickListener(this));
        
        TextView nameLabel = (TextView) findViewById(R.id.name_label);
        ViewGroup.LayoutParams params = nameLabel.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        nameLabel.setLayoutParams(params);
        nameLabel.setText(R.string.set_label_savePowerSet);
        nameLabel.setOnClickListener(toggleListener);
		
        findViewById(R.id.save_power_title).setOnClickListener(toggleListener);
        View checkbox = findViewById(R.id.checkbox_save_power);
        checkbox.setSelected(isOn);
        checkbox.setOnClickListener(toggleListener);
        
        TextView backView = (TextView)findViewById(R.id.common_back);
        backView.setBackgroundResource(R.drawable.btn_topbar_back_selector);
		backView.setOnClickListener(new FinishClickListener(this));
        updateTextColors(isOn);
	}
	
	
    /**
     * Field initializers run during construction, before onCreate, so initViews always sees this
     * set.
     */
    private View.OnClickListener toggleListener = new SavePowerToggleListener(this);
	
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

    
	/**
	 * Opaque gray marks rows disabled while power saving is off. The toggle listener calls this
	 * after changing the enabled state.
	 */
	final void updateTextColors(boolean isOn) {
		if(!isOn) {
			((TextView)findViewById(R.id.setDayNight)).setTextColor(0xFF888888);
			((TextView)findViewById(R.id.setLowBattery)).setTextColor(0xFF888888);
			((TextView)findViewById(R.id.setWirelessConnect)).setTextColor(0xFF888888);
		}else {
			((TextView)findViewById(R.id.setDayNight)).setTextColor(Color.BLACK);
			((TextView)findViewById(R.id.setLowBattery)).setTextColor(Color.BLACK);
			((TextView)findViewById(R.id.setWirelessConnect)).setTextColor(Color.BLACK);
		}
	}

}
