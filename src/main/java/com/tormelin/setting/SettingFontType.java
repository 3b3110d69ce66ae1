/*
 * Shows bold, italic and underline as three rows whose check marks mirror the flags stored in
 * SettingManager. A tap on a row or on its check mark flips that flag, which SettingManager stores
 * at once, then refresh redraws all three checks from the stored values. RESULT_OK is set during
 * creation, so it is already the result when the screen closes.
 */
package com.tormelin.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.tormelin.BaseActivity;
import com.tormelin.sensor.SkinManager;
import com.fenlevel.swreader.R;

/**
 * Text style of the reader: bold, italic and underline, each a row that toggles its check mark.
 * Every change is saved at once; leaving returns RESULT_OK so the font tab rereads the styles.
 */
public class SettingFontType extends BaseActivity {
	private View boldCheck;
	private View italicCheck;
	private View underlineCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingfonttype_layout);

		boldCheck = findViewById(R.id.check_bold);
		italicCheck = findViewById(R.id.check_italic);
		underlineCheck = findViewById(R.id.check_underline);

		// Rows and their check marks share this one listener, so both views of a style flip the
		// same flag.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onStyleClicked(v.getId());
			}
		};
		findViewById(R.id.panel_bold).setOnClickListener(listener);
		findViewById(R.id.panel_italic).setOnClickListener(listener);
		findViewById(R.id.panel_underline).setOnClickListener(listener);
		boldCheck.setOnClickListener(listener);
		italicCheck.setOnClickListener(listener);
		underlineCheck.setOnClickListener(listener);
		View back = findViewById(R.id.common_back);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		// Draws the checks from the stored values before any tap happens.
		refresh();
		setResult(Activity.RESULT_OK);
	}

	private void onStyleClicked(int id) {
		SettingManager settings = SettingManager.getInstance();
		if (id == R.id.panel_bold || id == R.id.check_bold) {
			// getBold returns null when bold is off, so this turns it on when off and off when on;
			// setBold also raises settingChanged.
			settings.setBold(settings.getBold() == null);
		} else if (id == R.id.panel_italic || id == R.id.check_italic) {
			settings.setItalic(settings.getItalic() == null);
		} else if (id == R.id.panel_underline || id == R.id.check_underline) {
			settings.setUnderline(settings.getUnderline() == null);
		}
		refresh();
	}

	private void refresh() {
		SettingManager settings = SettingManager.getInstance();
		// A non-null value means the style is on, so its check mark is shown selected.
		boldCheck.setSelected(settings.getBold() != null);
		italicCheck.setSelected(settings.getItalic() != null);
		underlineCheck.setSelected(settings.getUnderline() != null);
	}

	@Override
	public void onSkinChanged(boolean changed) {
		SkinManager.getInstance().applyButtonSkin(boldCheck, false);
		SkinManager.getInstance().applyButtonSkin(italicCheck, false);
		SkinManager.getInstance().applyButtonSkin(underlineCheck, false);
		super.onSkinChanged(changed);
	}
}
