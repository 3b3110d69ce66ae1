package com.tormelin.speech;

/**
 * Control contract. Here speed is a float, while BasePlayer.setSpeed takes an int.
 */
public interface PlayerControl {
	void reset();
	void setSpeed(float speed);
	void setProgress(int volume);
	void setPlaying(boolean playing);
	void play();
	void pause();
	void resume();
	void stop();
	void release();
}
