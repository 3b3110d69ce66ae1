package com.tormelin.sensor;

/**
 * Told when the skin (look) of the app changed, so a screen can restyle itself.
 */
public interface SkinListener {
	void onSkinChanged(boolean changed);
}
