/*
 * Forwards a resume notice to the player's listener via onPlayResumed, and skips it when no
 * listener is set.
 */
package com.tormelin.speech;

class SpeakResumedTask implements Runnable {
	final TtsSynthesizerListener owner;
	SpeakResumedTask(TtsSynthesizerListener owner) {
		this.owner = owner;
	}
	@Override
	public void run() {
		if (owner.player.listener != null) {
			owner.player.listener.onPlayResumed();
		}
	}
}
