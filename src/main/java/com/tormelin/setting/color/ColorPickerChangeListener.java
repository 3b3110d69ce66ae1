package com.tormelin.setting.color;

import com.tormelin.common.view.ColorPickerView;

/**
 * A colour picked on the picker goes to the preview and is kept for saving (index 0 text,
 * 1 background).
 */
class ColorPickerChangeListener implements ColorPickerView.OnColorChangedListener {
	final ColorPickerActivity activity;

	ColorPickerChangeListener(ColorPickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onColorChanged(int index, int color) {
		activity.updateColor(index, color);
	}
}
