// Stand-in for the speech SDK's PCM player (com.iflytek.cloud.player.PcmPlayer): plays a
// PcmBuffer through an AudioTrack on its own thread, waiting for pieces still being synthesized,
// and reports progress, pause, resume and the end on the main thread.
package com.iflytek.cloud.player;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.speech.SpeechError;

public class PcmPlayer {

	public enum PlayState {
		PLAYING, PAUSED, STOPED
	}

	public interface PlayListener {
		void onPaused();

		void onPercent(int charPercent, int beginPos, int endPos);

		void onError(SpeechError error);

		void onResumed();

		void onCompleted();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile PlayState state = PlayState.STOPED;
	private PlayListener listener;
	private int run = 0;

	public PcmPlayer(Context context) {
	}

	public PlayState getState() {
		return state;
	}

	public synchronized void play(final PcmBuffer buffer, PlayListener listener) {
		stop();
		this.listener = listener;
		buffer.rewind();
		state = PlayState.PLAYING;
		final int current = ++run;
		new Thread("PcmPlayer") {
			@Override
			public void run() {
				playLoop(buffer, current);
			}
		}.start();
	}

	public synchronized void pause() {
		if (state == PlayState.PLAYING) {
			state = PlayState.PAUSED;
			post(0, null, 0, 0, 0);
		}
	}

	public synchronized void resume() {
		if (state == PlayState.PAUSED) {
			state = PlayState.PLAYING;
			post(1, null, 0, 0, 0);
		}
	}

	public synchronized void stop() {
		state = PlayState.STOPED;
		run++;
	}

	private void playLoop(PcmBuffer buffer, int current) {
		AudioTrack track = null;
		try {
			int rate = buffer.getSampleRate();
			int min = AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
			track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 4096), AudioTrack.MODE_STREAM);
			track.play();
			while (current == run) {
				if (state == PlayState.PAUSED) {
					Thread.sleep(20);
					continue;
				}
				PcmBuffer.Piece piece = buffer.next();
				if (piece == null) {
					if (buffer.isFinished()) {
						synchronized (this) {
							if (current == run) {
								state = PlayState.STOPED;
								post(2, null, 0, 0, 0);
							}
						}
						break;
					}
					Thread.sleep(20);
					continue;
				}
				track.write(piece.data, 0, piece.data.length);
				if (current == run) {
					post(3, null, piece.percent, piece.beginPos, piece.endPos);
				}
			}
		} catch (Exception e) {
			synchronized (this) {
				if (current == run) {
					state = PlayState.STOPED;
					post(4, new SpeechError(14, 30000), 0, 0, 0);
				}
			}
		} finally {
			if (track != null) {
				try {
					track.stop();
				} catch (IllegalStateException e) {
					// not started
				}
				track.release();
			}
		}
	}

	private void post(final int what, final SpeechError error, final int percent, final int begin, final int end) {
		final PlayListener l = listener;
		if (l == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				switch (what) {
				case 0:
					l.onPaused();
					break;
				case 1:
					l.onResumed();
					break;
				case 2:
					l.onCompleted();
					break;
				case 3:
					l.onPercent(percent, begin, end);
					break;
				default:
					l.onError(error);
					break;
				}
			}
		});
	}
}
