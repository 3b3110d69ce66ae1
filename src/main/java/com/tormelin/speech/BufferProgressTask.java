/*
 * Delivers one buffering percent to the player's listener, with zero for both other arguments,
 * only when a listener is set.
 */
package com.tormelin.speech;

class BufferProgressTask implements Runnable {
	final TtsSynthesizerListener owner;
	private final int progress;
	BufferProgressTask(TtsSynthesizerListener owner, int progress) {
		this.owner = owner;
		this.progress = progress;
	}
	@Override
	public void run() {
		if (owner.player.listener != null) {
			owner.player.listener.onBufferPercent(progress, 0, 0);
		}
	}
}
