package com.tormelin.speech;

/**
 * Control contract. Here speed is a float, while BasePlayer.setSpeed takes an int.
 */
public interface PlayerControl {
	void reset();
	void setSpeed(float speed);
	void setProgress(int volume);
	/**
	 * Moves the book to progress, from 0 to 1.
	 */
	void seekTo(float progress);
	void setPlaying(boolean playing);
	void play();
	void pause();
	void resume();
	void stop();
	void release();
}
