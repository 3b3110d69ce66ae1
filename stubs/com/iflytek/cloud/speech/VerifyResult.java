// Stand-in for the speech SDK's voiceprint result (com.iflytek.cloud.speech.VerifyResult).
package com.iflytek.cloud.speech;

public class VerifyResult {
}
