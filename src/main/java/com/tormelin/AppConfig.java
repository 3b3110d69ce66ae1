package com.tormelin;

import android.view.View;

/**
 * Edition flags of this build. The standard edition: Wi-Fi wording, ads allowed, update check
 * shown, input lengths limited, built-in books first on the shelf.
 */
public final class AppConfig {

	private static AppConfig instance;

	/** Edition name handed to the library layer. */
	private final String libSetting = "standard";
	private final boolean wlanEdition = false;
	private final boolean dxbEdition = false;
	private final boolean mobileStorageVersion = false;
	private final boolean appAdEnabled = true;
	private final boolean inputLimited = true;
	private final boolean internalLibFirst = true;
	private final boolean textDrawMenu = false;
	private final boolean hideBottomPanel = false;
	private int shelfPageChanges;

	private AppConfig() {
	}

	public static synchronized AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	public String getLibSetting() {
		return libSetting;
	}

	/** Visibility of the update-check row on the about screen. */
	public int getUpdateVisibility() {
		return dxbEdition ? View.GONE : View.VISIBLE;
	}

	public boolean isDxbEdition() {
		return dxbEdition;
	}

	public boolean isMobileStorageVersion() {
		return mobileStorageVersion;
	}

	public boolean isAppAdEnabled() {
		return appAdEnabled;
	}

	/** WLAN instead of Wi-Fi in texts. */
	public boolean isWlan() {
		return wlanEdition;
	}

	public boolean isWlanOnly() {
		return wlanEdition;
	}

	public boolean useWlanName() {
		return wlanEdition;
	}

	public boolean useWlanLabel() {
		return wlanEdition;
	}

	/** Whether text inputs get a maximum length. */
	public boolean isInputLimited() {
		return inputLimited;
	}

	public boolean isInputLengthLimited() {
		return inputLimited;
	}

	public boolean isLengthLimited() {
		return inputLimited;
	}

	public boolean isLimitInputLength() {
		return inputLimited;
	}

	public boolean isNameLengthLimited() {
		return inputLimited;
	}

	public boolean isInternalLibFirst() {
		return internalLibFirst;
	}

	/** Whether the reader menu is drawn by the text view instead of the bottom panel. */
	public boolean isTextDrawMenu() {
		return textDrawMenu;
	}

	public boolean shouldHideBottomPanel() {
		return hideBottomPanel;
	}

	/** Counts shelf page changes. */
	public void notifyPageChanged() {
		shelfPageChanges++;
	}

	public int getShelfPageChanges() {
		return shelfPageChanges;
	}
}
