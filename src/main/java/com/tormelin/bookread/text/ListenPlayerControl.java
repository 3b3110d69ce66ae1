package com.tormelin.bookread.text;

import com.tormelin.speech.PlayerControl;

/**
 * The reader side of listen mode: the speech controller tells the reader when playing starts, pauses and stops, so that the notification and the listen panel follow.
 */
class ListenPlayerControl implements PlayerControl {

	final TextViewerActivity activity;

	ListenPlayerControl(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void reset() {
		activity.cancelListenNotification();
		activity.listenController.handler.removeMessages(0);
	}

	@Override
	public void setSpeed(float speed) {
		activity.listenSpeed = (int) speed;
	}

	@Override
	public void setProgress(int volume) {
	}

	@Override
	public void seekTo(float progress) {
		activity.jumpToProgress(progress);
	}

	@Override
	public void setPlaying(boolean playing) {
		if (playing) {
			activity.showListenNotification();
		} else {
			activity.cancelListenNotification();
		}
	}

	@Override
	public void play() {
		activity.showListenNotification();
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
		activity.showListenNotification();
	}

	@Override
	public void stop() {
		activity.cancelListenNotification();
		activity.hideListenPanel();
	}

	@Override
	public void release() {
		activity.cancelListenNotification();
	}
}
