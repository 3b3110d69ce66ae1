/*
 * Shows one color scheme's full-size preview image from the app assets, with sample text in the
 * scheme's text color, and inflates an options menu for using it. The scheme arrives as the
 * Serializable "scheme" extra of the starting Intent and must be present, because loadPreview
 * reads it directly.
 */
package com.tormelin.setting.color;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.Window;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.setting.SettingManager;
import com.fenlevel.swreader.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 查看大图
 */
public class ColorSchemeViewer extends BaseActivity {
	private ColorScheme scheme = null;
	private SettingManager settings = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// use getIntent() and the key to read the intent field
		Intent intent = getIntent();
		this.scheme = (ColorScheme) intent.getSerializableExtra("scheme");

		this.settings = SettingManager.getInstance();

		setContentView(R.layout.color_scheme_viewer_layout);

		// Runs after setContentView because it looks views up by id.
		loadPreview();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_use_colorscheme, menu);
		return true;
	}

	private void loadPreview() {
		InputStream is = null;
		// A failure to open the asset is ignored and leaves the stream null.
		try {
			is = getAssets().open(this.scheme.getImagePath());
		} catch (IOException e) {
		}
		Drawable drawable = Drawable.createFromStream(is, this.scheme.getImagePath());
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		findViewById(R.id.image_id).setBackgroundDrawable(drawable);
		// The back view closes the viewer through a ViewerCloseListener holding this activity.
		findViewById(R.id.back).setOnClickListener(new ViewerCloseListener(this));

		TextView textView = (TextView) findViewById(R.id.color_text_id);
		textView.setTextColor(this.scheme.getTextColor());
	}
}
