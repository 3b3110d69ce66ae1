/*
 * Drives a brightness panel inflated into a caller-supplied container, and offers static helpers
 * that read and write the system brightness settings and the activity window's brightness. create
 * builds an instance on the main thread; init inflates the layout and wires the seek bar, step
 * buttons and toggle rows to separate listener classes, which call back through package-visible
 * members such as seekBar, activity, handler, saveBrightness, updateButtonStates,
 * updatePercentText and scheduleAutoHide. The value shown and saved is the save-power day,
 * low-battery or night value when save-power mode is on, otherwise the plain brightness setting.
 * The panel appears through show and leaves through hide, an outside touch or the delayed
 * auto-hide message; release detaches the view.
 */
package com.tormelin.common;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.view.SeekBarHelper;
import com.tormelin.util.ClickGuard;
import com.tormelin.sensor.SkinManager;
import com.tormelin.sensor.ThemeCacheManager;
import com.tormelin.setting.SettingManager;
import com.tormelin.setting.power.SavePower;
import com.fenlevel.swreader.R;

/**
 * 亮度调节器
 */
public class BrightnessRegulator {

	/**
	 * Floor used by toWindowBrightness only when BrightnessCurve is disabled: 0.04 × 255 = 10.2,
	 * so progress 0 to 10 all map to 0.04.
	 */
	public static final float MIN_BRIGHTNESS_RATIO = 0.04f; // 窗口亮度下限

	/**
	 * Static, so every regulator shares it; syncSystemAutoBrightness and setAutoBrightness write
	 * it, and here it is read only for logging.
	 */
	private static boolean systemAutoBrightness; // 系统自动亮度调节
	/**
	 * Setting mode seen at the last restyle in show; starting at -1 makes the first show restyle
	 * unless getSettingMode itself returns -1.
	 */
	private int lastMode = -1;
	/**
	 * Skin name from the last restyle, passed to SkinManager.isSkinChanged to decide whether show
	 * must restyle again.
	 */
	private String skinName;

	Activity activity;

	private View rootView;
	private ViewGroup container;

	private View panel; // 调节面板容器
	private View panelContent; // 调节面板内容
	private View panelOperate; // 调节面板操作区
	SeekBar seekBar;

	private Button minishButton; // 向下调节亮度
	private Button maxishButton; // 向上调节亮度

	private View minishPanel;
	private View maxishPanel;
	private TextView percentText;

	private View systemBrightPanel;
	Button systemBrightButton;

	private View touchChgPanel;
	Button touchChgButton;
	
	private View lineTop;
	private View lineBottom;
	
	private BrightnessListener listener;

	private Animation showAnim;
	private Animation hideAnim;

	/**
	 * Cached by getPanelTop; zero or less means it has not been read from a laid-out panel yet.
	 */
	private int panelTop;
	
	/**
	 * When true, show styles the panel as night even if night mode is off.
	 */
	private boolean panelLocked; //是否上锁（长期指定是夜晚模式）

	private SettingManager settings;

	public static final String BRIGHTNESS_MODE_KEY = "screen_brightness_mode";
	public static final int BRIGHTNESS_MODE_MANUAL = 0;
	public static final int BRIGHTNESS_MODE_AUTO = 1;

	/**
	 * toWindowBrightness turns this into -1f, which WindowManager.LayoutParams.screenBrightness
	 * treats as no override, so the window follows the system brightness.
	 */
	public static final int NO_BRIGHTNESS = -1; // 不设置亮度标记

	/**
	 * The seek and toggle listeners and BrightnessAutoHideHandler use this code too.
	 */
	static final int MSG_AUTO_HIDE = 1635; // 自动隐藏消息
	/**
	 * Only scheduleAutoHide posts the message, after a seek-bar release or a step click; show
	 * itself does not start the timer.
	 */
	private static final int AUTO_HIDE_DELAY_MS = 3000; // 自动隐藏延迟时间

	/**
	 * 0 to 255 is the same scale as Settings.System.SCREEN_BRIGHTNESS, so stored and system values
	 * share one range.
	 */
	static final int MIN_PROGRESS = 0; // 最小调节级
	static final int MAX_PROGRESS = 255; // 最大调节级
	/**
	 * Step applied by one click of the plus or minus button, e.g. 120 becomes 130 or 110.
	 */
	static final int PROGRESS_STEP = 10; // 调节级步长
	private static final int PROGRESS_STEP_LARGE = 25; // 大调节级步长

	// 自动隐藏消息处理
	Handler handler = new BrightnessAutoHideHandler(this);

	/**
	 * Instance field initializers, including the listener fields declared at the end of the class,
	 * run before this body, so init can bind them to the views.
	 */
	private BrightnessRegulator(Activity activity, ViewGroup container) {
		this.activity = activity;
		this.container = container;
		init();
	}

	/**
	 * 更新系统自动亮度状态
	 */
	public static void syncSystemAutoBrightness() {
		// Any failure in isSystemAutoBrightness yields false, so a settings read error leaves the
		// flag false.
		systemAutoBrightness = isSystemAutoBrightness();
		Logger.debug("-- system auto brightness:" + systemAutoBrightness + " --");
	}
	
	/**
	 * 打印系统自动亮度调节功能的状态，用于调试
	 */
	public static void logSystemAutoBrightness() {
		Logger.debug("-- system auto brightness:" + systemAutoBrightness + " --");
	}

	/**
	 * 系统是否开启了自动亮度调节功能
	 *
	 * @return true 开启了自动亮度调节功能
	 */
	public static boolean isSystemAutoBrightness() {
		boolean autoBrightness = false;
		try {
			// Settings.System.getInt without a default throws when the key is absent; the catch
			// turns that and any other error into false.
			int mode = Settings.System.getInt(ApplicationInit.appContext.getContentResolver(), BRIGHTNESS_MODE_KEY);
			autoBrightness = (mode == BRIGHTNESS_MODE_AUTO);
		} catch (Exception e) {
			Logger.error(e);
		}
		return autoBrightness;
	}

	/**
	 * 返回系统亮度值
	 *
	 * @return 系统亮度
	 */
	public static int getSystemBrightness() {
		int brightness = 0;
		try {
			// Returns 0 if the read fails, which is also the lowest valid value, so callers cannot
			// tell failure from a truly dark setting.
			brightness = Settings.System.getInt(ApplicationInit.appContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			Logger.error(e);
		}
		return brightness;
	}
	
	/**
	 * 将亮度值转换成为针对Window的亮度
	 * 
	 * @param brightness
	 * @param applyCurved
	 *            是否应用亮度修正
	 * @return 针对window的亮度值，-1代表不改变
	 */
	public static float toWindowBrightness(int brightness,
			boolean applyCurved) {
		// The -1 check runs before clamping so NO_BRIGHTNESS is not clamped to 0. Example with the
		// curve off: 128 gives 128/255 ≈ 0.502; 300 is clamped to 255 and gives 1.0; 5 gives ≈
		// 0.0196 and is raised to 0.04.
		if (brightness == NO_BRIGHTNESS)
			return -1f; // -1代表亮度不改变
		float value;
		if (brightness > MAX_PROGRESS) // 不能超出最大值
			brightness = MAX_PROGRESS;
		else if (brightness < MIN_PROGRESS) // 不能小于最小值
			brightness = MIN_PROGRESS;
		value = brightness / (float) MAX_PROGRESS; // 缩放数值到0-1之间

		// With the curve on, its own minimum replaces MIN_BRIGHTNESS_RATIO as the floor, and
		// applyCurved decides whether the floored value is passed through the curve or returned
		// linear.
		if (BrightnessCurve.getInstance().isEnabled()) {
			if (value < BrightnessCurve.getInstance().getMinBrightness()) // 加强修正后，亮度不允许调得过低
				value = BrightnessCurve.getInstance().getMinBrightness();

			if (applyCurved)
				return BrightnessCurve.getInstance().applyCurve(value);
		} else {
			if (value < MIN_BRIGHTNESS_RATIO)
				value = MIN_BRIGHTNESS_RATIO;
		}
		return value;
	}
	
	/**
	 * 设置App亮度
	 *
	 * @param activity Activity
	 * @param brightness 亮度值 (-1不改变亮度)
	 */
	public static void setWindowBrightness(Activity activity, int brightness) {
		if (activity != null) {
			try {
				WindowManager.LayoutParams res = activity.getWindow().getAttributes();
				// Linear mapping; a null activity is skipped and any window error is only logged.
				res.screenBrightness = toWindowBrightness(brightness,false);
				activity.getWindow().setAttributes(res);
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}
	
	/**
	 * 设置App亮度(经自动加强修正)
	 *
	 * @param activity Activity
	 * @param brightness 亮度值 (-1不改变亮度)
	 */
	public static void setWindowBrightnessCurved(Activity activity, int brightness) {
		if (activity != null) {
			try {
				WindowManager.LayoutParams res = activity.getWindow().getAttributes();
				// Same as setWindowBrightness but the value goes through BrightnessCurve when it
				// is enabled.
				res.screenBrightness = toWindowBrightness(brightness,true);
				activity.getWindow().setAttributes(res);
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}
	
	/**
	 * 设置系统自动亮度调节功能开启状态
	 *
	 * @param autoBrightnessModel 状态
	 */
	public static void setSystemAutoBrightness(boolean autoBrightnessModel) {
		try {
			// Writing system settings can throw, for instance without permission to write them;
			// the error is logged and the mode stays unchanged.
			Settings.System.putInt(ApplicationInit.appContext.getContentResolver(),
					BRIGHTNESS_MODE_KEY,
					autoBrightnessModel ? BRIGHTNESS_MODE_AUTO : BRIGHTNESS_MODE_MANUAL);
			// notifyChange on the setting's URI lets content observers of the brightness mode see
			// the new value.
			ApplicationInit.appContext.getContentResolver().notifyChange(
					Settings.System.getUriFor(BRIGHTNESS_MODE_KEY), null);
		} catch (Exception e) {
			Logger.error(e);
		}
	}
	
	/**
	 * 设置自动亮度状态，不写入系统设置
	 * @param autoBrightnessModel
	 */
	public void setAutoBrightness(boolean autoBrightnessModel) {
		// Requires init to have run, since it touches systemBrightButton; nothing is written to
		// the system settings.
		systemAutoBrightness = autoBrightnessModel;
		this.systemBrightButton.setSelected(systemAutoBrightness);
	}
	
	/**
	 * 设置系统亮度值
	 *
	 * @param activity Activity
	 * @param brightness 亮度值
	 */
	public static void setSystemBrightness(Activity activity, int brightness) {
		try {
			// A null activity throws inside the try and is only logged.
			Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
			activity.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS),
					null);
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * 创建亮度调节器，必须在主线程中调用此方法
	 *
	 * @param activity 调用亮度调节器的Activity
	 * @param container 亮度调节面板的容器
	 * @return 亮度调节器
	 * @throws Throwable
	 */
	public static BrightnessRegulator create(Activity activity, ViewGroup container) throws Throwable {
		if (activity == null) {
			throw new IllegalArgumentException("The argument of activity is null");
		}
		if (container == null) {
			throw new IllegalArgumentException("The argument of view is null");
		}
		// The panel's views and the auto-hide handler must be created on the main thread, so other
		// threads are rejected before construction.
		if (!ClickGuard.isMainThread()) {
			throw new RuntimeException("BrightnessRegulator need to running in main thread!");
		}

		return new BrightnessRegulator(activity, container);
	}

	/**
	 * 按照当前设置应用亮度<br/>
	 * 
	 * 1、自动加强修正模式<br/>
	 * 2、省电模式<br/>
	 * 3、手动/系统自动亮度<br/>
	 * 
	 * @param activity
	 *            Activity
	 */
	public static void applyBrightness(Activity activity) {
		if (activity == null)
			return;
		// Precedence: the save-power mode first, then system brightness, then the saved manual
		// value.
		if (SettingManager.getInstance().getSavePowerMode() == SavePower.SETTING_ON) {
			SavePower.getInstance().refreshState();
			SavePower.applyCurrentState(activity);
		} else if (SettingManager.getInstance().isSystemBrightness()) {
			// NO_BRIGHTNESS clears the window override, so the system brightness applies.
			BrightnessRegulator.setWindowBrightnessCurved(activity, BrightnessRegulator.NO_BRIGHTNESS);
		} else {
			SavePower.cancelPendingAndApply(activity,SettingManager.getInstance().getBrightness());
		}
	}

	/**
	 * 根据亮度模式调整屏幕亮度<br/>
	 * 
	 * 1、自动加强修正模式<br/>
	 * 2、手动/系统自动亮度<br/>
	 * 
	 * @param activity
	 *            Activity
	 * @param autoMode
	 *            自动亮度
	 */
	public static void applyBrightnessMode(Activity activity, boolean autoMode) {
		// Auto mode only clears the window override. Manual mode first refreshes the shared auto
		// flag, copies the brightness read by SavePower.readBrightness into the save-power mode
		// set, then applies brightness the same way as the manual branches of applyBrightness.
		if (autoMode) {
			BrightnessRegulator.setWindowBrightnessCurved(activity, BrightnessRegulator.NO_BRIGHTNESS);
			logSystemAutoBrightness();
		} else {
			BrightnessRegulator.syncSystemAutoBrightness();
			SavePower.getModeSet().setBrightness(SavePower.readBrightness(activity));
			
			if (SettingManager.getInstance().getSavePowerMode() == SavePower.SETTING_ON) {
				SavePower.getInstance().refreshState();
				SavePower.applyCurrentState(activity);
			} else {
				SavePower.cancelPendingAndApply(activity,SettingManager.getInstance().getBrightness());
			}
		}
	}

	/**
	 * 设置事件监听器
	 *
	 * @param listener 事件监听器
	 */
	public void setListener(BrightnessListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 设置调节面板锁定模式
	 * @param lock 锁定模式
	 */
	public void setPanelLocked(boolean lock) {
		this.panelLocked = lock;
	}

	public boolean isPanelVisible() {
		return panel != null && panel.getVisibility() == View.VISIBLE;
	}

	/**
	 * 返回亮度调节面板的顶端坐标值，用于判断点击位置是否在面板之内
	 *
	 * @return 面板顶端坐标值
	 */
	public int getPanelTop() {
		// getTop is 0 before layout, so the read is retried until it is positive; once cached, the
		// value is returned unchanged.
		if (panelTop <= 0 && panel != null) {
			panelTop = panel.getTop();
		}
		return panelTop;
	}

	/**
	 * 取消面板的自动隐藏处理
	 */
	public void cancelAutoHide() {
		if (handler != null && handler.hasMessages(MSG_AUTO_HIDE)) {
			handler.removeMessages(MSG_AUTO_HIDE);
		}
	}

	/**
	 * 释放资源
	 */
	public void release() {
		// 移除界面资源
		if (container != null && rootView != null) {
			// Clearing rootView makes a second release skip the removal.
			container.removeView(rootView);
			rootView = null;
		}
		// 释放动画资源
		if (showAnim != null) {
			showAnim = null;
		}
		if (hideAnim != null) {
			hideAnim = null;
		}
	}

	/**
	 * 显示调节面板
	 */
	public void show() {
		// canShow requires a live activity and the main thread; settings is set by init.
		if (!canShow() || panel == null || settings == null) {
			return;
		}
		// Restyling and the show animation run only when the panel becomes visible; the value
		// refresh below runs on every call.
		if (!isPanelVisible()) {
			// Setting change
			boolean settingModeChanged = false;
			boolean skinChanged = false;
			int newModel = SettingManager.getInstance().getSettingMode();
			if (lastMode != newModel) {
				lastMode = newModel;
				settingModeChanged = true;
			}
			if (SkinManager.isSkinChanged(skinName)){
				skinChanged = true;
				skinName = ThemeCacheManager.getSkinName();
			}
			if (settingModeChanged || skinChanged){
				// panelLocked forces night styling even when night mode is off.
				boolean isNight = SettingManager.getInstance().isNightMode() || panelLocked;
				ThemeHelper.applySeekBarTheme(seekBar,  isNight);
				SkinManager.getInstance().applySeekBarSkin(seekBar, false);
				SkinManager.getInstance().applyButtonSkin(systemBrightButton, false);
				SkinManager.getInstance().applyButtonSkin(touchChgButton, false);
				systemBrightButton.setBackgroundDrawable(ThemeHelper.getDrawableOrDefault("checkbox_2_selector",R.drawable.checkbox_2_selector, isNight));
				SkinManager.getInstance().applyButtonSkin(systemBrightButton, 	false);
				touchChgButton.setBackgroundDrawable(ThemeHelper.getDrawableOrDefault("checkbox_2_selector",R.drawable.checkbox_2_selector, isNight));
				SkinManager.getInstance().applyButtonSkin(touchChgButton, false);
				panelContent
						.setBackgroundDrawable(ThemeHelper.getDrawable(
								"text_buttom_bg", !isNight)); // 设置面板背景
				percentText.setBackgroundDrawable(ThemeHelper.getDrawable(
						"tv_percent_bg", !isNight)); // 设置百分比背景
				percentText.setTextColor(ThemeHelper.getColor(
						"tv_percent_text", !isNight)); // 百分比文字颜色

				lineTop.setBackgroundResource(ThemeHelper
						.getResourceId("drawable",
								"menu_bottom_repeat_driver_vertical", isNight)); // 上面的线
				lineBottom.setBackgroundResource(ThemeHelper
						.getResourceId("drawable",
								"menu_bottom_repeat_driver_vertical", isNight)); // 下面的线
				
				systemBrightPanel.setBackgroundResource(ThemeHelper.getResourceIdOrDefault(
						"drawable", "panel_setting_selector",
						R.drawable.bg_setting_item_selector, isNight)); // 系统亮度条目背景
				touchChgPanel.setBackgroundResource(ThemeHelper.getResourceIdOrDefault(
						"drawable", "panel_setting_selector",
						R.drawable.bg_setting_item_selector, isNight)); // 点击图片切换亮度 背景
			}

			updatePercentFromSettings();

			panel.setVisibility(View.VISIBLE);
			panel.startAnimation(showAnim);
		}

		// Seek bar, buttons and percent text are all refreshed from one value, e.g. 128 puts the
		// bar at 128 and the text at "50%".
		int currentBrightness = getCurrentBrightness();
		if (seekBar != null) {
			seekBar.setProgress(currentBrightness);
		}
		updateButtonStates(currentBrightness);
		updatePercentText(currentBrightness);

		// In system-brightness mode the manual controls are disabled so they cannot override the
		// system value.
		boolean systemModel = settings.isSystemBrightness();
		if (systemBrightButton != null) {
			systemBrightButton.setSelected(systemModel);
		}
		setControlsEnabled(!systemModel);

		if (listener != null) {
			listener.onPanelShown(panel);
		}
	}

	/**
	 * 隐藏调节面板
	 */
	public void hide() {
		// A pending auto-hide is cancelled even when the guard below returns early.
		if (handler != null && handler.hasMessages(MSG_AUTO_HIDE))
			handler.removeMessages(MSG_AUTO_HIDE);

		if (!canShow() || panel == null) {
			return;
		}
		if (isPanelVisible()) {
			panel.setVisibility(View.GONE);
			if (hideAnim != null) {
				panel.startAnimation(hideAnim);
			}
		}
		// onPanelHide is sent on every passing call, even when the panel was already hidden.
		if (listener != null) {
			listener.onPanelHide(panel);
		}
	}

	/**
	 * 触摸屏幕时调用，如果触摸点在调节面板之外则隐藏调节面板
	 *
	 * @param p 触摸点坐标
	 */
	public void onTouchAt(PointF p) {
		// p.y is compared with the panel's top as given by getTop, which is in its parent's
		// coordinates, so callers must pass y in that same space; a null point hides the panel.
		if (p == null || p.y < getPanelTop()) {
			hide();
		}
	}

	/**
	 * 此方法只应该由构造函数调用
	 */
	private void init() {
		panelLocked = false;
		settings = SettingManager.getInstance();

		// If inflation fails, rootView stays null and the lookups below throw, which create passes
		// on to its caller.
		inflatePanel();

		// 亮度调节面板
		panel = rootView.findViewById(R.id.panel_brightness);
		panel.setOnClickListener(panelClickListener);
		panel.setVisibility(View.GONE);
		panelContent = panel.findViewById(R.id.panel_bright_content);
		panelOperate = panel.findViewById(R.id.panel_bright_opeat);

		seekBar = (SeekBar) rootView.findViewById(R.id.bar_brightness);
		seekBar.setOnSeekBarChangeListener(seekListener);
		seekBar.setProgress(getCurrentBrightness());
		
		SeekBarHelper.bindListener(seekBar, seekListener);

		minishButton = (Button) rootView.findViewById(R.id.btn_minish_brightness);
		minishButton.setOnClickListener(minishListener);
		minishPanel = rootView.findViewById(R.id.panel_minish_brightness);
		minishPanel.setOnClickListener(minishListener);

		maxishButton = (Button) rootView.findViewById(R.id.btn_maxish_brightness);
		maxishButton.setOnClickListener(maxishListener);
		maxishPanel = rootView.findViewById(R.id.panel_maxish_brightness);
		maxishPanel.setOnClickListener(maxishListener);

		// Disables the minus button at 0 and the plus button at 255 before the panel is first
		// shown.
		updateButtonStates(getCurrentBrightness());

		// 百分比
		percentText = (TextView) rootView.findViewById(R.id.txt_percent);
		SkinManager.getInstance().applyTextSkin(percentText, false);

		systemBrightButton = (Button) rootView.findViewById(R.id.btn_system_bright);
		systemBrightButton.setOnClickListener(toggleListener);
		systemBrightButton.setSelected(SettingManager.getInstance().isSystemBrightness());
		SkinManager.getInstance().applyButtonSkin(systemBrightButton, false);
		
		systemBrightPanel = rootView.findViewById(R.id.panel_system_bright);
		systemBrightPanel.setOnClickListener(toggleListener);
		
		touchChgButton = (Button) rootView.findViewById(R.id.btn_bright_touch_chg);
		touchChgButton.setOnClickListener(toggleListener);
		touchChgButton.setSelected(SettingManager.getInstance().isSystemBrightness());
		SkinManager.getInstance().applyButtonSkin(touchChgButton, false);
		
		touchChgPanel = rootView.findViewById(R.id.panel_bright_touch_chg);
		// This runs after the earlier setSelected, so the touch-change button's final state comes
		// from the touch-change setting.
		touchChgButton.setSelected(SettingManager.getInstance().isTouchChangeBrightness());
		touchChgPanel.setOnClickListener(toggleListener);
		
		lineTop = rootView.findViewById(R.id.sp_line);
		lineBottom = rootView.findViewById(R.id.sp_line2);

		// 动画
		hideAnim = AnimationUtils.loadAnimation(activity, R.anim.hide_anim);
		showAnim = AnimationUtils.loadAnimation(activity, R.anim.show_anim);
		// The 150 ms durations replace whatever the animation resources define.
		hideAnim.setDuration(150);
		showAnim.setDuration(150);
	}

	/**
	 * 获取当前的亮度值
	 *
	 * @return 亮度值
	 */
	final int getCurrentBrightness() {
		int brightness = 0;
		// Any save-power state other than battery or night falls back to the day value.
		if (settings.getSavePowerMode() == SavePower.SETTING_ON) {
			switch (SavePower.getInstance().getState()) {
			case SavePower.MODE_DAY:
				brightness = SavePower.getInstance().getDayLight();
				break;
			case SavePower.MODE_BATTERY:
				brightness = SavePower.getInstance().getLowBatteryLight();
				break;
			case SavePower.MODE_NIGHT:
				brightness = SavePower.getInstance().getNightLight();
				break;
			default:
				brightness = SavePower.getInstance().getDayLight();
				break;
			}
		} else {
			brightness = settings.getBrightness();
		}
		return brightness;
	}

	private void inflatePanel() {
		try {
			// Inflation errors are logged and leave rootView null; a container that is neither
			// FrameLayout nor RelativeLayout gets no view added.
			rootView = View.inflate(activity, R.layout.layout_brightness, null);
		} catch (Throwable e) {
			Logger.error(e);
		}
		if (rootView != null) {
			// Both branches make the panel full width, as tall as its content and pinned to the
			// container's bottom.
			if (container instanceof FrameLayout) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.BOTTOM;
				container.addView(rootView, params);
			} else if (container instanceof RelativeLayout) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				container.addView(rootView, params);
			}
		}
	}
	
	/**
	 * 更新所对应的百分比亮度
	 * @param newBrightness 新的亮度值
	 */
	void updatePercentText(int newBrightness) {
		if (percentText == null)
			return;
		// The cast truncates rather than rounds: 128 gives 50.196 and shows "50%", 254 gives 99.6
		// and shows "99%", 255 shows "100%".
		percentText.setText(new StringBuilder(String.valueOf((int) ((newBrightness / (double) MAX_PROGRESS) * 100)))
		.append("%").toString());
	}

	/**
	 * 更新所对应的百分比亮度
	 */
	private void updatePercentFromSettings() {
		if (percentText == null)
			return;
		
		SettingManager settings = SettingManager.getInstance();
		int newBrightness = 0;
		// Picks the value with the same rules as getCurrentBrightness, using a fresh
		// SettingManager instance.
		if (settings.getSavePowerMode() == SavePower.SETTING_ON) {
			switch (SavePower.getInstance().getState()) {
			case SavePower.MODE_DAY:
				newBrightness = SavePower.getInstance().getDayLight();
				break;
			case SavePower.MODE_BATTERY:
				newBrightness = SavePower.getInstance().getLowBatteryLight();
				break;
			case SavePower.MODE_NIGHT:
				newBrightness = SavePower.getInstance().getNightLight();
				break;
			default:
				newBrightness = SavePower.getInstance().getDayLight();
				break;
			}
		} else {
			newBrightness = settings.getBrightness();
		}

		//定义百分比
		percentText.setText(new StringBuilder(String.valueOf((int) ((newBrightness / (double) MAX_PROGRESS) * 100)))
				.append("%").toString());
	}

	/**
	 * 使操作按钮生效/失效
	 *
	 * @param enabled true 自动亮度调节开关关闭
	 */
	final void setControlsEnabled(boolean enabled) { // FALSE - 无法调节
		// Covers the operation area, both step buttons, their surrounding panels and the seek bar;
		// SeekBarHelper.refresh is called after the seek bar's state changes.
		if (panelOperate != null) {
			panelOperate.setEnabled(enabled);
		}
		if (maxishButton != null) {
			maxishButton.setEnabled(enabled);
		}
		if (minishPanel != null) {
			minishPanel.setEnabled(enabled);
		}
		if (minishButton != null) {
			minishButton.setEnabled(enabled);
		}
		if (maxishPanel != null) {
			maxishPanel.setEnabled(enabled);
		}
		if (seekBar != null) {
			seekBar.setEnabled(enabled);
			SeekBarHelper.refresh(seekBar);
		}
	}

	private boolean canShow() {
		// Keeps show and hide from touching views after the activity starts finishing or from a
		// background thread.
		return activity != null && !activity.isFinishing() && ClickGuard.isMainThread();
	}

	void updateButtonStates(int brightness) {
		if (maxishButton == null || minishButton == null) {
			return;
		}
		// At an end only that end's button changes, e.g. 0 selects and disables minus; the
		// opposite button keeps its current state until a value strictly between the ends
		// re-enables both.
		if (brightness <= MIN_PROGRESS) {
			minishButton.setSelected(true);
			minishButton.setEnabled(false);
		} else if (brightness >= MAX_PROGRESS) {
			maxishButton.setSelected(true);
			maxishButton.setEnabled(false);
		} else {
			maxishButton.setSelected(false);
			maxishButton.setEnabled(true);
			minishButton.setSelected(false);
			minishButton.setEnabled(true);
		}
	}

	/**
	 * 保存当前亮度值
	 *
	 * @param brightness 亮度值
	 */
	void saveBrightness(int brightness) {
		SettingManager settings = SettingManager.getInstance();
		// In save-power mode the value goes into the slot for the current state, with unknown
		// states using the day slot, and is persisted through savePreferences; otherwise it goes
		// to the plain brightness setting.
		if (settings.getSavePowerMode() == SavePower.SETTING_ON) {
			switch (SavePower.getInstance().getState()) {
			case SavePower.MODE_DAY:
				SavePower.getInstance().setDayLight(brightness);
				break;
			case SavePower.MODE_BATTERY:
				SavePower.getInstance().setLowBatteryLight(brightness);
				break;
			case SavePower.MODE_NIGHT:
				SavePower.getInstance().setNightLight(brightness);
				break;
			default:
				SavePower.getInstance().setDayLight(brightness);
				break;
			}
			SavePower.getInstance().savePreferences();
		} else {
			settings.setBrightness(brightness);
		}
	}

	final void scheduleAutoHide() {
		// Removing any pending message first makes the 3 s timer restart from the latest action,
		// so repeated clicks keep the panel open.
		if (handler.hasMessages(MSG_AUTO_HIDE)) {
			handler.removeMessages(MSG_AUTO_HIDE);
		}
		handler.sendEmptyMessageDelayed(MSG_AUTO_HIDE, AUTO_HIDE_DELAY_MS);
	}

	// 亮度调节条监听器
	private SeekBar.OnSeekBarChangeListener seekListener = new BrightnessSeekListener(this);

	// 面板点击监听器
	public View.OnClickListener panelClickListener = new PanelClickListener(this);

	// 减小亮度（仅限于自定义模式）
	private View.OnClickListener minishListener = new MinishClickListener(this);

	// 增加亮度（仅限于自定义模式）
	private View.OnClickListener maxishListener = new MaxishClickListener(this);

	// 切换自动/自定义亮度模式
	private View.OnClickListener toggleListener = new ToggleClickListener(this);

	/**
	 * 亮度面板事件监听
	 */
	public interface BrightnessListener {
		public void onPanelShow();

		/**
		 * 亮度面板显示后触发
		 *
		 * @param panel 面板
		 */
		public void onPanelShown(View panel);

		/**
		 * @param panel 面板
		 * @param value 当前亮度值
		 */
		public void onPanelProgress(View panel, int value);

		/**
		 * 亮度面板隐藏时触发
		 *
		 * @param panel 面板
		 */
		public void onPanelHide(View panel);

		public void onPanelHidden(View panel);
	}
}
