// Stand-in for the speech SDK's PCM store (com.iflytek.cloud.player.PcmBuffer): holds the
// synthesized 16-bit mono PCM of one text in pieces, each with the share of the text done and its
// text positions, for PcmPlayer to play (again on replay).
package com.iflytek.cloud.player;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

public class PcmBuffer {

	static final class Piece {
		final byte[] data;
		final int percent;
		final int beginPos;
		final int endPos;

		Piece(byte[] data, int percent, int beginPos, int endPos) {
			this.data = data;
			this.percent = percent;
			this.beginPos = beginPos;
			this.endPos = endPos;
		}
	}

	private final int sampleRate;
	private final ArrayList<Piece> pieces = new ArrayList<Piece>();
	private int readIndex = 0;
	private int percent = 0;
	private long byteCount = 0;
	private String text = "";

	public PcmBuffer(Context context, int sampleRate, boolean isSaveFile, String tap) {
		this.sampleRate = sampleRate;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
	}

	public synchronized void writeStream(ArrayList<byte[]> dataBufs, int charPercent, int beginPos, int endPos)
			throws IOException {
		if (dataBufs == null) {
			throw new IOException("no data");
		}
		for (byte[] data : dataBufs) {
			pieces.add(new Piece(data, charPercent, beginPos, endPos));
			byteCount += data.length;
		}
		percent = charPercent;
	}

	/**
	 * True once bufferTime ms of sound are held, or the whole text is.
	 */
	public synchronized boolean readyToPlay(int bufferTime) {
		return percent >= 100 || byteCount * 1000 / Math.max(1, sampleRate * 2) >= bufferTime;
	}

	public synchronized void clear() {
		pieces.clear();
		readIndex = 0;
		percent = 0;
		byteCount = 0;
	}

	int getSampleRate() {
		return sampleRate;
	}

	synchronized void rewind() {
		readIndex = 0;
	}

	synchronized Piece next() {
		return readIndex < pieces.size() ? pieces.get(readIndex++) : null;
	}

	synchronized boolean isFinished() {
		return percent >= 100 && readIndex >= pieces.size();
	}
}
