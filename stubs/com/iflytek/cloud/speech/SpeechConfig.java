// Stand-in for the speech SDK's global synthesis settings (com.iflytek.cloud.speech.SpeechConfig):
// values shared by all later sessions. Speed, pitch and volume run 0-100 with 50 normal.
package com.iflytek.cloud.speech;

public class SpeechConfig {
	public enum RATE {
		rate8k, rate16k
	}

	private static int pitch = 50;
	private static int speed = 50;
	private static int volume = 50;
	private static RATE sampleRate = RATE.rate16k;
	private static String voiceName = "xiaoyan";
	private static String backgroundSound = null;

	public static void setPitch(int value) {
		pitch = value;
	}

	public static int getPitch() {
		return pitch;
	}

	public static void setSpeed(int value) {
		speed = value;
	}

	public static int getSpeed() {
		return speed;
	}

	public static void setVolume(int value) {
		volume = value;
	}

	public static int getVolume() {
		return volume;
	}

	public static void setSampleRate(RATE rate) {
		sampleRate = rate;
	}

	/** The sample rate in Hz. */
	public static int getSampleRate() {
		return sampleRate == RATE.rate8k ? 8000 : 16000;
	}

	public static void setVoiceName(String voice) {
		voiceName = voice;
	}

	public static String getVoiceName() {
		return voiceName;
	}

	public static void setBackgroundSound(String audioPath) {
		backgroundSound = audioPath;
	}
}
