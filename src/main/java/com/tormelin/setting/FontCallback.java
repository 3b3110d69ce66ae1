package com.tormelin.setting;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.net.NetCallback;
import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;

/**
 * Reply of the font list request (action 20008): the server fonts are merged with the local ones
 * and shown as system font, fonts, then the Wi-Fi send entry. Without a reply only the local
 * fonts are shown. The font adapter is made on the first list.
 */
class FontCallback implements NetCallback<ProtocolData.GetFontInfoResponse> {
	final FontSettingPanel panel;

	FontCallback(FontSettingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onPulled(int actionId, ProtocolData.GetFontInfoResponse result, NetRequest.PullTag tag) {
		show(result == null || result.fonts == null ? new ArrayList<ProtocolData.FontInfo>() : result.fonts);
	}

	@Override
	public void onError(int actionId, int errorCode, NetRequest.PullTag tag) {
		show(new ArrayList<ProtocolData.FontInfo>());
	}

	private void show(ArrayList<ProtocolData.FontInfo> serverFonts) {
		if (panel.activity == null) {
			return;
		}
		ArrayList<ProtocolData.FontInfo> fonts = panel.mergeFontList(serverFonts);
		if (panel.systemFont != null) {
			fonts.add(0, panel.systemFont);
			fonts.add(fonts.size(), panel.sendFont);
		}
		if (panel.fontAdapter == null) {
			panel.fontAdapter = new FontAdapter(panel.activity, fonts);
			try {
				panel.refreshThemeList();
			} catch (Throwable ig) {
				Logger.logError(ig);
			}
		} else {
			panel.setFontList(fonts);
		}
	}
}
