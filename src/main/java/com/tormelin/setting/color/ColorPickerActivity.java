/*
 * Lets the user pick a text color and a background color for reading, and previews both on a
 * sample text panel. onCreate first reads the current theme's colors and picker positions in
 * loadSettings, then hands them to the picker view in setupViews. Picker callbacks come back
 * through updateColor, which edits the shared colors array, repaints the panel and marks what
 * changed. onPause writes only the changed values to SettingManager and saves the theme files.
 * finish reports through its result code whether the background changed.
 */
package com.tormelin.setting.color;

import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.tormelin.BaseActivity;
import com.tormelin.bookread.text.PageBackground;
import com.tormelin.bookread.text.textpanel.TextDemoPanel;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.view.ColorPickerView;
import com.tormelin.setting.ColorSettingLoader;
import com.tormelin.setting.ReadSettings;
import com.tormelin.setting.SettingManager;
import com.tormelin.util.ClickGuard;
import com.tormelin.util.file.FileListing;
import com.fenlevel.swreader.R;

/**
 * 颜色选取
 */
public class ColorPickerActivity extends BaseActivity {
	ColorPickerView colorPicker;
	/**
	 * Index 0 holds the text color and index 1 the background color, matching both loadSettings
	 * and updateColor; the same array is passed to the picker in setupViews.
	 */
	int[] colors = new int[2];
	/** mode 0,直接设置,1 外部模式设置,如皮肤设置 */
	private int mode;
	/**
	 * Set only by updateColor; onPause saves nothing unless one of the two flags is true, and
	 * finish turns backgroundChanged into the result code.
	 */
	private boolean textColorChanged;
	private boolean backgroundChanged;

	public static final String modeKey = "mode_setting";
	private static final int requestCode = 2100;
	private TextDemoPanel demoPanel;
	private ReadSettings scheme;

	/**
	 * Placeholder positions: loadSettings replaces this array and offsets in every branch before
	 * setupViews passes them to the picker.
	 */
	PointF[] points = new PointF[] { new PointF(-99999, -99999), new PointF(-99999, -99999) };
	float[] offsets = new float[] { 0, 0 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.layout_color_picker);

		// Runs after setContentView because it looks the main view up by id.
		applyBackground();

		// loadSettings must come before setupViews, which reads mode, colors, offsets and points.
		loadSettings();
		setupViews();
	}

	private void applyBackground() {
		View mainLayout = findViewById(R.id.main);
		mainLayout.setBackgroundColor(settingContent.getBackgroundColor());
		mainLayout.requestLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSkinChanged(boolean isLandscape) {
		// With no skin drawable (loading threw or returned null) the panel falls back to the
		// background color in colors[1]; an image background drawable is used as is, while other
		// bitmaps are tiled in both directions.
		Drawable drawable = null;
		try {
			// 设置皮肤
			drawable = settingContent.loadSkinDrawable(this);
		} catch (Throwable ex) {
			Logger.e(ex);
		}

		if (demoPanel != null) {
			demoPanel.setDrawMode(1);
			if (drawable != null) {
				if (PageBackground.getInstance().isImageBackground()) {
					demoPanel.setBackgroundDrawable(drawable);
				} else {
					if (drawable instanceof BitmapDrawable) {
						BitmapDrawable bd = (BitmapDrawable) drawable;
						bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
						bd.setDither(true);
						demoPanel.setBackgroundDrawable(bd);

					} else {
						demoPanel.setBackgroundDrawable(drawable);
					}
				}
			} else {
				demoPanel.setBackgroundColor(colors[1]);
			}
			demoPanel.invalidate();

		}
		super.onSkinChanged(isLandscape);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through finish so the result code still reports a background change.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Example: if only the text color moved, points, offsets and the text color are saved, and
		// the stored background color is left untouched.
		if (this.textColorChanged || this.backgroundChanged) {
			SettingManager settings = SettingManager.getInstance();
			settings.setTouchPoints(this.points);
			settings.setTouchCoords(this.offsets);
			if (backgroundChanged)
				settings.setBackgroundColor(this.colors[1]);
			if (textColorChanged)
				settings.setTextColor(this.colors[0], -1);

			// 保存自定义主题设置的所有文件
			if (scheme != null) {
				String path = scheme.getThemeName();
				// In mode 1 the theme mode is switched to 2 and the scheme is applied before its
				// files are saved; in mode 0 only the files are saved.
				if (mode == 1) {
					settings.setThemeMode(2);
					settingContent.applyScheme(path);
				}
				try {
					FileListing.saveSchemeFiles(path);
				} catch (Exception ex) {
					Logger.e(ex);
				}
			}
			settingContent.setSettingChanged(true);
			settingContent.setChangeFlag(2);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private Handler handler = new ColorPickerHandler(this);

	/**
	 * 颜色变换
	 */
	private ColorPickerView.OnColorChangedListener colorChangedListener = new ColorPickerChangeListener(this);
	private android.view.View.OnClickListener demoClickListener = new DemoClickListener(this);

	/**
	 * 更新颜色
	 */
	final void updateColor(int index, int color) {
		// The color is always stored, but the change flags are set only inside the panel check, so
		// onPause saves a color only when it arrived after setupViews created the panel.
		this.colors[index] = color;
		if (demoPanel != null) {
			// Index 1 is the background; any other index is treated as the text color.
			if (index == 1) {
				this.backgroundChanged = true;
				demoPanel.resetBackground();
				demoPanel.setBackgroundColor(color);
			} else {
				this.textColorChanged = true;
				demoPanel.setColor(color);
			}
			demoPanel.invalidate();
		}
	}

	@Override
	public void finish() {
		// Result 1 means the background color changed and 0 otherwise; a text-only change still
		// returns 0.
		setResult(this.backgroundChanged ? 1 : 0);
		super.finish();
	}

	@Override
	public boolean isNeedExcuteFlingExit() {
		return false;
	}

	/**
	 * 读取设置
	 */
	private void loadSettings() {
		this.textColorChanged = false;
		this.backgroundChanged = false;

		// use getIntent() and the key to read the intent field
		Intent intent = getIntent();
		// Defaults to 0, the direct-setting mode, when the caller passes no extra.
		this.mode = intent.getIntExtra(modeKey, 0);

		SettingManager settingManager = SettingManager.getInstance();
		String scheme = settingManager.getCurrentTheme();
		// An empty current theme name falls back to ClickGuard's default scheme name.
		if (ClickGuard.isEmpty(scheme)) {
			scheme = ClickGuard.getDefaultScheme();
		}

		this.scheme = ColorSettingLoader.load(scheme);
		// When the scheme cannot be loaded, colors and picker positions come from SettingManager's
		// default or alternate set, chosen by useAlternateDefaults.
		if (this.scheme != null) {
			this.colors[0] = this.scheme.getTextColor();
			this.colors[1] = this.scheme.getBackgroundColor();
			this.points = this.scheme.getTouchPoints();
			this.offsets = this.scheme.getTouchCoords();
		} else {
			if (!settingManager.useAlternateDefaults()) {
				this.colors = SettingManager.getDefaultColors();
				this.points = SettingManager.getDefaultTouchPoints();
				this.offsets = SettingManager.getDefaultTouchCoords();
			} else {
				this.colors = SettingManager.getAlternateColors();
				this.points = SettingManager.getAlternateTouchPoints();
				this.offsets = SettingManager.getAlternateTouchCoords();
			}
		}
	}

	private void setupViews() {
		this.demoPanel = (TextDemoPanel) findViewById(R.id.text_draw);
		demoPanel.init();
		demoPanel.setDrawMode(1);
		demoPanel.setParagraphData(getResources().getString(R.string.demo_paragraph_1),
				getResources().getString(R.string.demo_paragraph_2));
		demoPanel.setOnClickListener(demoClickListener);

		this.colorPicker = (ColorPickerView) findViewById(R.id.color_picker);
		this.colorPicker.setMode(mode);
		// Mode 1 shows the general color-picker title, any other mode the text-color title.
		this.colorPicker.setTitle(this.mode == 1 ? R.string.title_color_picker : R.string.title_text_color_picker);
		this.colorPicker.setColorPickerBitmapResource(R.drawable.text_color_picker, R.drawable.text_color_selected,
				R.drawable.text_color_rector);
		this.colorPicker.setSecendColorPickerBitmapResource(R.drawable.ground_color_picker,
				R.drawable.ground_color_selected, R.drawable.ground_color_rector);

		this.colorPicker.setColor(this.colors, this.offsets, this.points);

		this.colorPicker.setOnColorChangedListener(this.colorChangedListener);
	}
}
