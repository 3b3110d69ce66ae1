package com.tormelin.setting;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormelin.BaseActivityGroup;
import com.tormelin.sensor.SkinManager;
import com.tormelin.setting.color.ColorSetting;
import com.fenlevel.swreader.R;

/**
 * The settings screen: a title bar with a close button and two tabs, the font tab (ColorSetting,
 * tab 0) and the other-settings tab (SettingOther, tab 2). Each tab is a child activity shown in
 * the container. Closing with the button keeps the settings; the back key leaves through the
 * current tab, which may undo a day/night mode only previewed there.
 * Extras of the starting intent (absolutePath, the real path of the open book) are handed to the
 * tabs.
 */
public class Setting extends BaseActivityGroup {
	public static final int TAB_FONT = 0;
	public static final int TAB_OTHER = 2;

	private static final String TAG_FONT = "font";
	private static final String TAG_OTHER = "other";

	private FrameLayout container;
	private View fontTab;
	private View otherTab;
	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settingview_layout);

		TextView title = (TextView) findViewById(R.id.name_label);
		if (title != null) {
			title.setText(R.string.setting_title);
		}
		View close = findViewById(R.id.common_back);
		if (close != null) {
			close.setOnClickListener(new SettingCloseClickListener(this));
		}
		container = (FrameLayout) findViewById(R.id.setting_container);
		fontTab = findViewById(R.id.setting_view_teb_font);
		otherTab = findViewById(R.id.setting_view_teb_other);
		fontTab.setOnClickListener(new SettingDefaultClickListener(this));
		otherTab.setOnClickListener(new SettingModeClickListener(this));

		int tab = getIntent().getIntExtra("tab", TAB_FONT);
		selectTab(tab == TAB_OTHER ? TAB_OTHER : TAB_FONT);
		SkinManager.getInstance().applySkin(this, false);
	}

	/** Shows tab 0 (font) or tab 2 (other settings). */
	final void selectTab(int index) {
		if (index == currentTab) {
			return;
		}
		currentTab = index;
		boolean font = index == TAB_FONT;
		fontTab.setSelected(font);
		otherTab.setSelected(!font);

		Intent intent = new Intent(this, font ? ColorSetting.class : SettingOther.class);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			intent.putExtras(extras);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		LocalActivityManager manager = getLocalActivityManager();
		Window window = manager.startActivity(font ? TAG_FONT : TAG_OTHER, intent);
		container.removeAllViews();
		if (window != null) {
			View decor = window.getDecorView();
			ViewGroup parent = (ViewGroup) decor.getParent();
			if (parent != null) {
				parent.removeView(decor);
			}
			container.addView(decor, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/** Keeps what the font tab changed (a previewed day/night mode included) before leaving it. */
	final void prepareTabChange() {
		SettingManager.getInstance().saveNightMode();
	}

	/** Keeps the settings and tells the reader they changed. */
	final void saveSettings() {
		SettingManager settings = SettingManager.getInstance();
		settings.saveNightMode();
		settings.saveOrientation();
		settings.saveEyeStrain();
		settings.setSettingChanged(true);
		setResult(Activity.RESULT_OK);
	}
}
