/*
 * Receives playback callbacks from the iFlytek synthesizer player and drives the reading view from
 * them. Progress callbacks map the spoken percentage to a character position through the player's
 * TextSegmenter and move the highlight. When the highlight leaves the page, they turn the page or
 * stop auto-scrolling. onEnd chains playback onto the next page. On a synthesis error it offers a
 * retry or a switch to the local voice through dialogs. Those dialogs' button listeners hold this
 * object and reach the shared ListenModeController through it.
 */
package com.tormelin.speech;

import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.widget.dialog.ChangduDialog;
import com.tormelin.util.ClickGuard;
import com.tormelin.setting.SettingManager;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SynthesizerPlayerListener;
import com.fenlevel.swreader.R;

/**
 * 合成监听器
 */
class SpeechPlayerListener implements SynthesizerPlayerListener {

	final ListenModeController controller;

	/**
	 * Arguments of the last update that found a segment; starting at -1 lets the first real
	 * callback pass the change check.
	 */
	private int lastPercent;
	private int lastBegin;
	private int lastEnd;

	SpeechPlayerListener(ListenModeController controller) {
		this.controller = controller;

		this.lastPercent = -1;
		this.lastBegin = -1;
		this.lastEnd = -1;
	}

	@Override
	public void onBufferPercent(int percent, int beg, int end) {

	}

	@Override
	public void onPlayBegin() {
		controller.activity.hideWaiting();
		if (controller.textDraw != null) {
			controller.textDraw.setWaiting(false);
		}
		if (controller.netRetryCounter != null) {
			controller.netRetryCounter.reset();
		}
	}

	@Override
	public void onPlayPaused() {

	}

	@Override
	public void onPlayResumed() {

	}

	@Override
	public void onPlayPercent(int percent, int beg, int end) {
		updatePlayPercent(percent, beg, end);
	}

	/**
	 * A call whose percent, begin and end all equal the last stored ones is ignored. The values
	 * are stored only once a segment index is found, so a call that fails to locate a position is
	 * tried again on the next identical callback.
	 */
	public synchronized void updatePlayPercent(int percent, int beg, int end) {
		// 在这里,我们可以获取到当前正在播放的字符所在的位置
		if (this.lastPercent != percent || this.lastBegin != beg
				|| this.lastEnd != end) {
			if (controller.textDraw != null
					&& controller.textDraw.isShowingText()
					&& controller.player != null && controller.activity != null) {
				if (controller.activity.isWaiting()) {
					controller.activity.hideWaiting();
					if (controller.textDraw != null) {
						controller.textDraw.setWaiting(false);
					}
				}

				TextSegmenter textSegmenter = controller.player.getReader();
				int pos = -1;
				// locatePosition gets true only when the player is a TtsPlayer; a missing
				// segmenter or a position of -1 ends the update.
				pos = (textSegmenter != null) ? textSegmenter
						.locatePosition(
								percent,
								(controller.player instanceof TtsPlayer) ? true
										: false) : -1;
				if (pos != -1) {
					int segmentIdx = -1;
					segmentIdx = (textSegmenter != null) ? textSegmenter
							.findSegmentAt(pos) : -1;
					if (segmentIdx != -1) {
						try {
							if (textSegmenter != null) {
								// Nothing changes unless highlightRange returns true. Then, if a
								// page turn is needed, page mode 0 turns the page and other modes
								// stop auto-scroll, and progress is saved before the highlight is
								// cleared. Otherwise the view is just redrawn.
								if (controller.textDraw.highlightRange(
										textSegmenter.getSegmentTime(segmentIdx),
										textSegmenter.getOffsetInSegment(pos))) {
									if (controller.textDraw.needsPageTurn()) {
										if (SettingManager.getInstance()
												.getReadMode() == 0) {
											controller.textDraw
													.turnToNextPage();
										} else {
											controller.textDraw
													.setAutoScroll(false);
										}
										controller.updateProgressFromText();
										controller.textDraw.clearHighlight();
									} else {
										controller.textDraw.invalidate();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// These run even after a caught exception, so the same failing progress is
						// not tried again.
						this.lastPercent = percent;
						this.lastBegin = beg;
						this.lastEnd = end;
					}
				}
			}
		}
	}

	@Override
	public void onEnd(SpeechError error) {
		if (error == null) {
			// 自动播放下一章
			if (controller.player.getState() != BasePlayer.STATE_STOPPED) {
				// A true result means playback carried on, so the stop and cleanup at the end of
				// the method are skipped.
				if (controller.startPlayerWithChecks(false, false)) {
					return;
				}

				// If text remains, the view moves to the next page or starts auto-scrolling. It
				// then sends message 0 to the controller's handler after 300 ms. Returning here
				// also skips the final stop.
				if (!controller.textDraw.isAtEnd()) {
					controller.textDraw.clearHighlight();
					controller.textDraw.invalidate();

					if (SettingManager.getInstance().getReadMode() == 0) {
						controller.textDraw.turnToNextPage();
					} else {
						controller.textDraw.setAutoScroll(true);
					}

					controller.updateProgressFromText();

					controller.handler.sendEmptyMessageDelayed(0, 300);
					return;
				} else {
					// At the end of the text the playing flag becomes the inverse of whether the
					// exit dialog shows, or true when there is none. A STOPPED player skips all of
					// this and falls through to the final stop.
					controller.stopPlayback(true, true);
					if (controller.exitDialog != null) {
						controller.controller
								.setPlaying(!controller.exitDialog.isShowing());
					} else {
						controller.controller.setPlaying(true);
					}
				}
			}
		} else {
			Log.e("PlayerUiController", "SpeechError: type: "
					+ error.getErrorType() + "; code: " + error.getErrorCode()
					+ "; desc: " + error.getErrorDesc() + " .");
			// Error types 2, 3 and 19 count as network errors.
			boolean isNet = false;
			if (error.getErrorType() == 2
					|| error.getErrorType() == 3
					|| error.getErrorType() == 19) {
				isNet = true;
			}
			// In low-play mode 0, a network error below the retry limit bumps the counter and
			// shows the retry dialog. It then returns without stopping, so Retry can restart
			// playback. Once the limit is reached the counter is reset and the normal error path
			// runs.
			if (PlaySettings.getLowPlayMode() == 0) {
				if (isNet && controller.netRetryCounter != null
						&& !controller.netRetryCounter.reachedLimit()) {
					controller.netRetryCounter.increment();
					if (controller.activity != null) {
						ChangduDialog.AlertDialogBuilder retryDialog = new ChangduDialog.AlertDialogBuilder(
								controller.activity);
						retryDialog.setTitle(R.string.hite_humoral);
						TextView tv = new TextView(controller.activity);
						int padding = ClickGuard.dpToPx(15f);
						tv.setPadding(padding, padding, padding, padding);
						tv.setTextSize(18);
						tv.setTextColor(controller.activity.getResources()
								.getColor(R.color.common_black));
						tv.setText(R.string.xunfei_net_weak);
						tv.setBackgroundResource(R.color.white);
						retryDialog.setView(tv);
						retryDialog.setPositiveButton(R.string.label_retry,
								new RetryClickListener(this));
						retryDialog.setNegativeButton(R.string.cancel,
								new StopClickListener(this));
						retryDialog.setOnKeyListener(new BackKeyListener(this));
						retryDialog.show();
					}
					return;
				} else if (controller.netRetryCounter != null
						&& controller.netRetryCounter.reachedLimit()) {
					controller.netRetryCounter.reset();
				}
			}
			if (controller.controller != null) {
				controller.controller.reset();
			}

			// Type 1 also counts: with type 1, isNotType1Error is false, so isNetError is true
			// even when isNet is false.
			boolean isNotType1Error = (error.getErrorType() != 1);
			boolean isNetError = isNet || !isNotType1Error;
			if (PlaySettings.getLowPlayMode() == 0) {
				// The local-voice dialog appears only when the player is ready and an activity
				// exists; otherwise the error text is shown as a toast.
				if (isNetError && controller.isPlayerReady(controller.player)
						&& controller.activity != null) {
					ChangduDialog.AlertDialogBuilder localVoiceDialog = new ChangduDialog.AlertDialogBuilder(
							controller.activity);
					localVoiceDialog.setTitle(R.string.hite_humoral);
					TextView tv = new TextView(controller.activity);
					int padding = ClickGuard.dpToPx(15f);
					tv.setPadding(padding, padding, padding, padding);
					tv.setTextSize(18);
					tv.setTextColor(controller.activity.getResources()
							.getColor(R.color.common_black));
					tv.setText(R.string.xunfei_net_error);
					tv.setBackgroundResource(R.color.white);
					localVoiceDialog.setView(tv);
					localVoiceDialog.setPositiveButton(R.string.read_local_label,
							new ReadLocalClickListener(this));
					localVoiceDialog.setNegativeButton(R.string.cancel,
							new DismissDialogListener(this));
					localVoiceDialog.show();
				} else {
					ToastUtil.show(error.getErrorDesc(), Gravity.CENTER, 0);
				}
			} else {
				ToastUtil.show(error.getErrorDesc(), Gravity.CENTER, 0);
			}
		}

		// Every path that did not return ends here. For a TextViewerActivity with a book URL or
		// packaged book, the countdown is saved in whole minutes, e.g. 150 seconds saves 2.
		controller.stopPlayback(true, true);
		controller.stopListeningQuietly();
		// 保存设置的时间
		if (controller.activity != null
				&& (controller.activity instanceof TextViewerActivity)) {
			TextViewerActivity viewer = (TextViewerActivity) controller.activity;
			if (viewer.hasBookUrl() || viewer.isPackagedBook()) {
				viewer.saveTimerSetting(viewer.getCountdownSeconds() / 60);
			}
		}
	}

}
