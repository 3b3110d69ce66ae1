/*
 * Forwards a pause notice to the player's listener via onPlayPaused, and skips it when no listener
 * is set.
 */
package com.tormelin.speech;

class SpeakPausedTask implements Runnable {
	final TtsSynthesizerListener owner;
	SpeakPausedTask(TtsSynthesizerListener owner) {
		this.owner = owner;
	}
	@Override
	public void run() {
		if (owner.player.listener != null) {
			owner.player.listener.onPlayPaused();
		}
	}
}
