/*
 * Delivers one speaking-progress percent to the player's listener through onPlayPercent, with zero
 * for both other arguments, when a listener is set.
 */
package com.tormelin.speech;

class SpeakProgressTask implements Runnable {
	final TtsSynthesizerListener owner;
	private final int progress;
	SpeakProgressTask(TtsSynthesizerListener owner,int progress) {
		this.owner = owner;
		this.progress = progress;
	}
	@Override
	public void run() {
		if (owner.player.listener != null) {
			owner.player.listener.onPlayPercent(progress, 0, 0);
		}
	}
}
