/*
 * Carries a speech error's type and code as two immutable ints; the constructor builds the
 * exception message from both, and getErrorDesc returns a short Chinese prompt with the same pair.
 */
package com.iflytek.cloud.speech;

/**
 * 语音合成过程中的错误：错误类型（如 2、3、19 为网络类错误，10 数据错误，14 读写错误）与错误码。
 */
public class SpeechError extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorType;
	private final int errorCode;

	public SpeechError(int errorType, int errorCode) {
		super("type=" + errorType + ", code=" + errorCode);
		this.errorType = errorType;
		this.errorCode = errorCode;
	}

	public int getErrorType() {
		return errorType;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * 错误描述，用于提示。
	 */
	public String getErrorDesc() {
		return "语音错误（" + errorType + "," + errorCode + "）";
	}
}
