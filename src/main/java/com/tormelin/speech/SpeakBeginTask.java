/*
 * Tells the player's listener that speaking began, through onPlayBegin, only when a listener is
 * set.
 */
package com.tormelin.speech;

class SpeakBeginTask implements Runnable {
	final TtsSynthesizerListener owner;
	SpeakBeginTask(TtsSynthesizerListener owner) {
		this.owner = owner;
	}
	@Override
	public void run() {
		if (owner.player.listener != null) {
			owner.player.listener.onPlayBegin();
		}
	}
}
