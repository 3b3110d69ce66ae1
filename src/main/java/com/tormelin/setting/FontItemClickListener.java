package com.tormelin.setting;

import android.view.View;
import android.widget.AdapterView;

import com.tormelin.netprotocol.ProtocolData;

/**
 * A tap on a font of the font grid: the adapter applies, downloads or offers to buy it.
 */
class FontItemClickListener implements AdapterView.OnItemClickListener {
	final FontSettingPanel panel;

	FontItemClickListener(FontSettingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FontAdapter adapter = panel.fontAdapter;
		if (adapter == null || position < 0 || position >= adapter.getCount()) {
			return;
		}
		ProtocolData.FontInfo info = adapter.getFonts().get(position);
		adapter.onFontItemClick(info.hasBuy, position, info.price);
	}
}
