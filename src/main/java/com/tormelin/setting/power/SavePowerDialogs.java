/*
 * Builds the power-saving dialogs on top of the shared SavePower instance, reading it for the
 * initial values and handing it to the button listeners through the savePower field. The day/night
 * dialog binds four hour spinners and two brightness sliders, and the confirm and cancel listeners
 * receive those views. A single light dialog serves both the low-battery and the screen
 * brightness, selected by its mode argument. The other helpers reapply the current mode's light,
 * store the four hours, show a night-time error, and open system settings screens.
 */
package com.tormelin.setting.power;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.tormelin.AppConfig;
import com.tormelin.common.view.SeekBarHelper;
import com.tormelin.common.widget.dialog.ChangduDialog;
import com.tormelin.sensor.SkinManager;
import com.tormelin.sensor.ActivityViewConfig.BrightnessConfig;
import com.fenlevel.swreader.R;

public class SavePowerDialogs {

  private static int lastDialogId = 0;
  private Context context;
  Activity activity;
  /**
   * Captured once in the constructor. After restoreLight clears the singleton, getInstance returns
   * a different object from this one.
   */
  SavePower savePower;
  
  public SavePowerDialogs(Context context, Activity activity) {
    this.context = context;
    this.activity = activity;
    this.savePower = SavePower.getInstance();
  }

  /**
   * Builds a new dialog on each call. Each spinner selection uses the hour as the item position,
   * so the hour adapters must list hours from 0 in order.
   */
  public Dialog buildDayNightDialog() {
    ChangduDialog.AlertDialogBuilder builder = new ChangduDialog.AlertDialogBuilder(context);
    builder.setTitle(R.string.set_label_dayNight);

    
    View view = LayoutInflater.from(context).inflate(R.layout.view_daynight, null);

    Spinner dayStartHour = (Spinner) view.findViewById(R.id.dayStartHour);
    ArrayAdapter dayStartAdapter = (ArrayAdapter) dayStartHour.getAdapter();
    dayStartAdapter.setDropDownViewResource(android.R.layout.select_dialog_multichoice);
    dayStartHour.setSelection(savePower.getDayStartHour());

    Spinner dayEndHour = (Spinner) view.findViewById(R.id.dayEndHour);
    ArrayAdapter dayEndAdapter = (ArrayAdapter) dayEndHour.getAdapter();
    dayEndAdapter.setDropDownViewResource(android.R.layout.select_dialog_multichoice);
    dayEndHour.setSelection(savePower.getDayEndHour());

    TextView dayValueView = (TextView) view.findViewById(R.id.setDayLightTextView);
    SeekBar daySeekBar = (SeekBar) view.findViewById(R.id.setDaySeekBar);  
    // Progress is set before the listener is attached, so the initial value causes no preview.
    daySeekBar.setProgress(savePower.getDayLight());
    dayValueView.setText(savePower.getDayLight() + "/" + daySeekBar.getMax());
    SeekBar.OnSeekBarChangeListener dayChangeListener = new BrightnessSeekListener(this, dayValueView);
    SeekBarHelper.bindListener(daySeekBar, dayChangeListener);
    daySeekBar.setOnSeekBarChangeListener(dayChangeListener);

    Spinner nightStartHour = (Spinner) view.findViewById(R.id.nightStartHour);
    ArrayAdapter nightStartAdapter = (ArrayAdapter) nightStartHour.getAdapter();
    nightStartAdapter.setDropDownViewResource(android.R.layout.select_dialog_multichoice);
    nightStartHour.setSelection(savePower.getNightStartHour());
    Spinner nightEndHour = (Spinner) view.findViewById(R.id.nightEndHour);
    ArrayAdapter nightEndAdapter = (ArrayAdapter) nightEndHour.getAdapter();
    nightEndAdapter.setDropDownViewResource(android.R.layout.select_dialog_multichoice);
    nightEndHour.setSelection(savePower.getNightEndHour());

    TextView nightValueView = (TextView) view.findViewById(R.id.setNightLightTextView);
    SeekBar nightSeekBar = (SeekBar) view.findViewById(R.id.setNightSeekBar); 
    nightSeekBar.setProgress(savePower.getNightLight());
    nightValueView.setText(savePower.getNightLight() + "/" + nightSeekBar.getMax());
    SeekBarPreviewListener nightChangeListener = new SeekBarPreviewListener(this, nightValueView);
    SeekBarHelper.bindListener(nightSeekBar, nightChangeListener);
    nightSeekBar.setOnSeekBarChangeListener(nightChangeListener);
    
    SkinManager.getInstance().applySkin(BrightnessConfig.class, view, false);
    
    builder.setView(view);
    // The confirm listener receives the six views themselves, not their values at build time.
    builder.setPositiveButton(R.string.common_btn_confirm, new SpinnerRangeConfirmListener(this, dayStartHour, dayEndHour, daySeekBar,
        nightStartHour, nightEndHour, nightSeekBar))
        .setNegativeButton(R.string.cancel, new ResetClickListener(this));
    return builder.create();
  }
  
  /**
   * Each getState call refreshes the state, so this can refresh up to three times. In MODE_NORMAL
   * no branch matches and nothing is applied.
   */
  final void applyCurrentModeLight() {
    if(savePower.getState() == SavePower.MODE_DAY) {
      SavePower.applySystemLight(activity, savePower.getDayLight());
    }else if (SavePower.MODE_NIGHT == savePower.getState()) {
      SavePower.applySystemLight(activity, savePower.getNightLight());
    }else if (SavePower.MODE_BATTERY == savePower.getState()){
      SavePower.applySystemLight(activity, savePower.getLowBatteryLight());
    }
    
  }

  /**
   * Expects at least four entries, in the order day start, day end, night start, night end.
   * savePreferences writes every field, so any pending brightness and wifi changes are saved as
   * well.
   */
  void saveValues(int[] hours) {
    savePower.setDayStartHour(hours[0]);
    savePower.setDayEndHour(hours[1]);
    savePower.setNightStartHour(hours[2]);
    savePower.setNightEndHour(hours[3]);
    savePower.savePreferences();
  }

  public void showNightTimeError() {
    new ChangduDialog.AlertDialogBuilder(context)
        .setTitle(R.string.set_label_screenWait)
        .setMessage(R.string.set_label_nightTimeError)
        .setPositiveButton(R.string.common_btn_confirm, new ShowDialogClickListener(this))
        .show();
  }
  
  /**
   * When mode is 0, the dialog edits the low-battery brightness. Any other value edits the screen
   * brightness.
   */
  public Dialog buildLightDialog(int mode){
    ChangduDialog.AlertDialogBuilder builder = new ChangduDialog.AlertDialogBuilder(context);

    LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_screen_light, null);

    TextView valueView = (TextView) view.findViewById(R.id.progressValue);
    SeekBar lightSeekBar = (SeekBar) view.findViewById(R.id.seekBar);

    if (mode == 0) { 
      builder.setTitle(R.string.set_label_lowBattery);

      valueView.setText(savePower.getLowBatteryLight() + "/" + lightSeekBar.getMax());
      lightSeekBar.setProgress(savePower.getLowBatteryLight());
    } else {
      builder.setTitle(R.string.set_label_screenLight);
      
      valueView.setText(savePower.getScreenLight() + "/" + lightSeekBar.getMax());
      lightSeekBar.setProgress(savePower.getScreenLight());
    }
    SkinManager.getInstance().applySeekBarSkin(lightSeekBar, false);
    SeekBar.OnSeekBarChangeListener changeListener = new SeekBarSaveListener(this, valueView);
    SeekBarHelper.bindListener(lightSeekBar, changeListener);
    lightSeekBar.setOnSeekBarChangeListener(changeListener);

    builder.setView(view);
    // Both buttons receive the mode. The confirm listener also receives the seek bar itself.
    builder.setPositiveButton(R.string.common_btn_confirm, new ApplyTimeoutListener(this, mode, lightSeekBar))
        .setNegativeButton(R.string.cancel, new DefaultModeClickListener(this, mode));
    return builder.create();
  }
  
  public Dialog buildWirelessDialog(){
    // A one-element array shared by the multichoice and confirm listeners. WirelessConfirmListener
    // reads checks[0] as the wifi choice.
    final boolean[] checks={savePower.isWifiEnabled()};
    
    int itemsArrayId;
    // Only the item labels depend on this setting; the checks array is the same either way.
    if (AppConfig.getInstance().useWlanLabel()) {
      itemsArrayId = R.array.set_select_wirelessconnection_items_wlan;
    } else {
      itemsArrayId = R.array.set_select_wirelessconnection_items;
    }
    
    ChangduDialog.AlertDialogBuilder builder = new ChangduDialog.AlertDialogBuilder(context)
    .setTitle(R.string.set_label_wirelessConnect)
    .setMultiChoiceItems(itemsArrayId, checks, new MultiChoiceListener(this, checks))
    .setPositiveButton(R.string.common_btn_confirm, new WirelessConfirmListener(this, checks))
    .setNegativeButton(R.string.cancel, new CancelListener(this));
    return builder.create();
  }
  
  
  public Dialog buildLocationDialog(){ 
    ChangduDialog.AlertDialogBuilder builder = new ChangduDialog.AlertDialogBuilder(context);
    builder.setTitle(R.string.set_label_myLocationSource);

    LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_location, null);
    CheckBox netCheckBox = (CheckBox) view.findViewById(R.id.setNetCheckBox);
    if(savePower.isNetworkLocation()){
      netCheckBox.setChecked(true);
    }
    CheckBox gpsCheckBox = (CheckBox) view.findViewById(R.id.setGpsCheckBox);
    if(savePower.isGpsLocation()){
      gpsCheckBox.setChecked(true);
    }
    
    builder.setView(view);
    // The confirm listener receives the two check boxes themselves.
    builder.setPositiveButton(R.string.common_btn_confirm, new PowerConfirmListener(this, netCheckBox, gpsCheckBox))
        .setNegativeButton(R.string.cancel, new PowerCancelListener(this));
    return builder.create();
  }
  
  /**
   * Starts an explicitly named system settings component. startActivity throws
   * ActivityNotFoundException on a device that lacks it.
   */
  public void openWirelessSettings() {
    ComponentName cn = new ComponentName("com.android.settings",
        "com.android.settings.WirelessSettings");
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.setComponent(cn);
    context.startActivity(intent);
  }
  

  public void openSecuritySettings() {
    ComponentName cn = new ComponentName("com.android.settings",
        "com.android.settings.SecuritySettings");
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.setComponent(cn);
    context.startActivity(intent);
  }
}
