/*
 * TtsInitListener calls onReady after a successful init, just before speaking starts.
 */
package com.tormelin.speech;

public interface PlayerCallback {
	void onReady();
}
