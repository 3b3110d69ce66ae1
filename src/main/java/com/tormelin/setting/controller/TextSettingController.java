/*
 * Builds the margin panel in code: two rows, each a label and a value text, with a slider below.
 * The sliders are loaded from SettingManager on attach and resume, and written back on each drag
 * by the user. The side slider sets only the left margin. The top slider sets both top and bottom
 * padding, and either one marks the settings as changed. Skin changes restyle the sliders and
 * value texts.
 */
package com.tormelin.setting.controller;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormelin.controller.ViewController;
import com.tormelin.sensor.SkinManager;
import com.tormelin.setting.SettingManager;
import com.fenlevel.swreader.R;

/**
 * Page margins of the text reader, shown under the font settings: one slider for the left and
 * right margin and one for the top and bottom margin, 0 to MAX_MARGIN dp. Values are saved as
 * they change.
 */
public class TextSettingController extends ViewController {
	/**
	 * Upper end of both sliders, in the same units as the stored margins.
	 */
	private static final int MAX_MARGIN = 40;

	private SeekBar sideSeek;
	private SeekBar topSeek;
	private TextView sideValue;
	private TextView topValue;

	public TextSettingController(Activity activity, Bundle arguments) {
		super(activity, arguments);
	}

	@Override
	protected View onCreateView() {
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = dp(10);
		root.setPadding(pad, pad, pad, pad);

		sideValue = new TextView(activity);
		sideSeek = new SeekBar(activity);
		addRow(root, R.string.typeset_margin_side, sideValue, sideSeek);

		topValue = new TextView(activity);
		topSeek = new SeekBar(activity);
		addRow(root, R.string.typeset_margin_top, topValue, topSeek);

		sideSeek.setMax(MAX_MARGIN);
		topSeek.setMax(MAX_MARGIN);
		sideSeek.setOnSeekBarChangeListener(new MarginSeekListener(true));
		topSeek.setOnSeekBarChangeListener(new MarginSeekListener(false));
		return root;
	}

	/**
	 * The label's weight of 1 takes the spare width, which pushes the value text to the right
	 * edge. The slider gets its own full-width line under the row.
	 */
	private void addRow(LinearLayout root, int labelRes, TextView value, SeekBar seek) {
		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		TextView label = new TextView(activity);
		label.setText(labelRes);
		row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		row.addView(value, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(row);
		root.addView(seek, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Converts dp to pixels for this screen and truncates the result. For example, 10 dp is 20 px
	 * at density 2.0.
	 */
	private int dp(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
				activity.getResources().getDisplayMetrics());
	}

	@Override
	public void onAttached() {
		refresh();
	}

	@Override
	public void onResume() {
		refresh();
	}

	@Override
	public void onSkinChanged(boolean changed) {
		SkinManager.getInstance().applySeekBarSkin(sideSeek, false);
		SkinManager.getInstance().applySeekBarSkin(topSeek, false);
		SkinManager.getInstance().applyTextSkin(sideValue, false);
		SkinManager.getInstance().applyTextSkin(topValue, false);
	}

	/**
	 * This can run before onCreateView has built the views, so it returns early in that case.
	 */
	private void refresh() {
		if (sideSeek == null) {
			return;
		}
		SettingManager settings = SettingManager.getInstance();
		// The value is clamped because a stored margin may exceed MAX_MARGIN. A stored 55 puts the
		// slider at 40 while the text below still shows 55.
		sideSeek.setProgress(Math.min(MAX_MARGIN, settings.getMarginLeft()));
		topSeek.setProgress(Math.min(MAX_MARGIN, settings.getPaddingTop()));
		sideValue.setText(String.valueOf(settings.getMarginLeft()));
		topValue.setText(String.valueOf(settings.getPaddingTop()));
	}

	private class MarginSeekListener implements SeekBar.OnSeekBarChangeListener {
		private final boolean side;

		MarginSeekListener(boolean side) {
			this.side = side;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Skips changes made by setProgress in refresh, so loading values neither writes them
			// back nor marks settings changed.
			if (!fromUser) {
				return;
			}
			SettingManager settings = SettingManager.getInstance();
			if (side) {
				settings.setMarginLeft(progress);
				sideValue.setText(String.valueOf(progress));
			} else {
				// One slider drives both top and bottom padding, so they become equal after any
				// drag.
				settings.setPaddingTop(progress);
				settings.setPaddingBottom(progress);
				topValue.setText(String.valueOf(progress));
			}
			// Set on every step of a drag, not only when the drag ends.
			settings.setSettingChanged(true);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}
}
