package com.fenlevel.swreader_dmw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenlevel.swreader_dmw.common.SkinSettings;
import com.fenlevel.swreader_dmw.setting.settingservice.ISettingService;
import com.tormelin.bookread.text.TextViewerActivity;

public class ReaderActivity extends TextViewerActivity {

	private boolean fromOutside;

	/** The settings service of the outside reader, once BaseActivityServiceConnection is connected. */
	ISettingService settingService;

	/** Told by the settings service when a setting changed: the page takes the new look. */
	ISettingService.Callback settingCallback = new ISettingService.Callback() {
		@Override
		public void onSettingChanged(String key) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						onSkinChanged(true);
					}
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Another app's VIEW carries only the file's URI: the reader takes the path and the outside flag as extras.
		if (getIntent().getData() != null) {
			getIntent().putExtra(KEY_ABSOLUTE_PATH, getIntent().getData().getPath()).putExtra("from_the_outside", true);
		}
		super.onCreate(savedInstanceState);
		// Only an outside launch starts tracking, initialises skins and records isFromBrowser.
		// onDestroy stops tracking under the same flag, so start and stop stay paired.
		fromOutside = isLaunchedFromOutside();
		if (fromOutside) {
			ReadingTracker.start(this);
			SkinSettings.getInstance().init(this);
			getSharedPreferences("setting", Activity.MODE_PRIVATE).edit().putBoolean("isFromBrowser", true).commit();
		}
		
	}

	/**
	 * False when there is no intent, no extras or no flag.
	 */
	private boolean isLaunchedFromOutside() {
		boolean isFromExt = false;
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				isFromExt = bundle.getBoolean("from_the_outside", false);
			}
		}
		return isFromExt;
	}

	/**
	 * The reader opened from outside is the main activity of the outside entry: it alone takes
	 * its registration off the settings service.
	 */
	boolean isMainActivity() {
		return fromOutside;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSkinChanged(boolean isChanged) {
		super.onSkinChanged(isChanged);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (fromOutside) {
			ReadingTracker.stop();
		}
	}
	


}
