/*
 * Routes player events to the controller. Play events are ignored. A stop event with low byte 2
 * calls togglePlayback for high byte 2 or stopListening for high byte 3; any other code is
 * ignored.
 */
package com.tormelin.speech;

class PlayStateAdapter implements BasePlayer.PlayerListener {
	final ListenModeController controller;
	PlayStateAdapter(ListenModeController controller) {
		this.controller = controller;
	}
	@Override
	public void onPlayEvent(int code) {
		switch (BasePlayer.BitMasks.lowByte(code)) {
		default:
			break;
		}
	}
	@Override
	public void onStopEvent(int code) {
		switch (BasePlayer.BitMasks.lowByte(code)) {
		case 2:
			switch (BasePlayer.BitMasks.highByte(code)) {
			case 2:
				controller.togglePlayback();
				break;
			case 3:
				controller.stopListening();
				break;
			}
			break;
		}
	}
}
