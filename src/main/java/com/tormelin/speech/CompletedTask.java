/*
 * Signals end of speech to the player's listener through onEnd(null), and does nothing when no
 * listener is set.
 */
package com.tormelin.speech;

class CompletedTask implements Runnable {
	final TtsSynthesizerListener owner;
	CompletedTask(TtsSynthesizerListener owner) {
		this.owner = owner;
	}
	@Override
	public void run() {
		if (owner.player.listener != null) {
			owner.player.listener.onEnd(null);
		}
	}
}
