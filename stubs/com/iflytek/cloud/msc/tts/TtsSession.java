// Stand-in for the speech SDK's synthesis session (com.iflytek.cloud.msc.tts.TtsSession): the
// text is synthesized to a WAV file with Android's TextToSpeech; its PCM, turned to 16-bit mono
// at SpeechConfig's sample rate, goes to the listener in pieces, each with the share of the text
// it covers. Parameters "spd" and "pit" (0-100) override SpeechConfig's speed and pitch.
package com.iflytek.cloud.msc.tts;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.iflytek.cloud.msc.module.SpeechSession;
import com.iflytek.cloud.param.ParamConstants;
import com.iflytek.cloud.param.ParamParser;
import com.iflytek.cloud.speech.SpeechConfig;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.TtsListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class TtsSession extends SpeechSession {
	/** Bytes over the network, of all sessions: none on the device. */
	public static int downflowBytes = 0;
	public static int upflowBytes = 0;

	private static final int PIECE_BYTES = 8192;
	private static int count = 0;

	private final Context context;
	private volatile boolean cancelled = false;

	public TtsSession(Context context) {
		this.context = context;
	}

	public void synthesize(final String content, String params, final TtsListener listener) {
		TextToSpeech tts = TtsManager.getTextToSpeech();
		if (tts == null || content == null) {
			listener.onEnd(new SpeechError(19, 30000));
			return;
		}
		ParamParser parser = new ParamParser(params, ParamConstants.TTS_PARAMS);
		tts.setSpeechRate(Math.max(0.1f, parser.getInt("spd", SpeechConfig.getSpeed()) / 50f));
		tts.setPitch(Math.max(0.1f, parser.getInt("pit", SpeechConfig.getPitch()) / 50f));
		final File file;
		try {
			file = File.createTempFile("tts", ".wav", context.getCacheDir());
		} catch (IOException e) {
			listener.onEnd(new SpeechError(14, 30000));
			return;
		}
		final String utteranceId = "tts" + (++count);
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String id) {
			}

			@Override
			public void onDone(String id) {
				if (!utteranceId.equals(id) || cancelled) {
					return;
				}
				try {
					deliver(readPcm(file), content.length(), listener);
					listener.onComplete();
					listener.onEnd(null);
				} catch (IOException e) {
					listener.onEnd(new SpeechError(14, 30000));
				} finally {
					TtsManager.setSessionStarted(false);
					file.delete();
				}
			}

			@Override
			public void onError(String id) {
				if (!utteranceId.equals(id) || cancelled) {
					return;
				}
				TtsManager.setSessionStarted(false);
				file.delete();
				listener.onEnd(new SpeechError(14, 30000));
			}
		});
		listener.onBegin();
		int result = tts.synthesizeToFile(content, new Bundle(), file, utteranceId);
		TtsManager.setSessionStarted(result == TextToSpeech.SUCCESS);
		if (result != TextToSpeech.SUCCESS) {
			file.delete();
			listener.onEnd(new SpeechError(19, 30000));
		}
	}

	@Override
	public void cancel() {
		cancelled = true;
		TextToSpeech tts = TtsManager.getTextToSpeech();
		if (tts != null) {
			tts.stop();
		}
		TtsManager.setSessionStarted(false);
	}

	private void deliver(byte[] pcm, int textLength, TtsListener listener) {
		int pieces = Math.max(1, (pcm.length + PIECE_BYTES - 1) / PIECE_BYTES);
		for (int i = 0; i < pieces && !cancelled; i++) {
			int from = i * PIECE_BYTES;
			int to = Math.min(pcm.length, from + PIECE_BYTES);
			byte[] piece = new byte[to - from];
			System.arraycopy(pcm, from, piece, 0, piece.length);
			ArrayList<byte[]> bufs = new ArrayList<byte[]>();
			bufs.add(piece);
			listener.onBufferReceived(bufs, (i + 1) * 100 / pieces, i * textLength / pieces, (i + 1) * textLength / pieces);
		}
	}

	/**
	 * The samples of a PCM WAV file as 16-bit mono at SpeechConfig's sample rate.
	 */
	private static byte[] readPcm(File file) throws IOException {
		byte[] wav = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			int off = 0;
			while (off < wav.length) {
				int n = in.read(wav, off, wav.length - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
		} finally {
			in.close();
		}
		int channels = 1;
		int rate = SpeechConfig.getSampleRate();
		int bits = 16;
		int dataStart = -1;
		int dataLength = 0;
		int pos = 12;
		while (wav.length >= 12 && pos + 8 <= wav.length) {
			String id = new String(wav, pos, 4, "US-ASCII");
			int size = le32(wav, pos + 4);
			if ("fmt ".equals(id) && pos + 24 <= wav.length) {
				channels = le16(wav, pos + 10);
				rate = le32(wav, pos + 12);
				bits = le16(wav, pos + 22);
			} else if ("data".equals(id)) {
				dataStart = pos + 8;
				dataLength = Math.min(size, wav.length - dataStart);
				break;
			}
			pos += 8 + size + (size & 1);
		}
		if (dataStart < 0 || bits != 16 || channels < 1) {
			throw new IOException("not 16-bit PCM WAV");
		}
		int frames = dataLength / (2 * channels);
		int target = SpeechConfig.getSampleRate();
		int outFrames = (int) ((long) frames * target / Math.max(1, rate));
		byte[] out = new byte[outFrames * 2];
		for (int i = 0; i < outFrames; i++) {
			int src = (int) ((long) i * rate / target);
			int sample = (short) le16(wav, dataStart + src * 2 * channels);
			out[i * 2] = (byte) sample;
			out[i * 2 + 1] = (byte) (sample >> 8);
		}
		return out;
	}

	private static int le16(byte[] b, int off) {
		return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8);
	}

	private static int le32(byte[] b, int off) {
		return le16(b, off) | (le16(b, off + 2) << 16);
	}
}
