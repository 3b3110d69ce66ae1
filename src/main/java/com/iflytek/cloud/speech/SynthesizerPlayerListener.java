/*
 * The callbacks a speech synthesizer player reports to its listener while it buffers, plays,
 * pauses, resumes and finishes reading a text.
 */
package com.iflytek.cloud.speech;

/**
 * 合成播放的回调：缓冲进度、开始、暂停、恢复、播放进度（文本百分比与起止位置），以及结束（error 为 null 表示正常播完）。
 */
public interface SynthesizerPlayerListener {
	void onBufferPercent(int percent, int beginPos, int endPos);

	void onPlayBegin();

	void onPlayPaused();

	void onPlayResumed();

	void onPlayPercent(int percent, int beginPos, int endPos);

	void onEnd(SpeechError error);
}
