// Stand-in for the init callback of the vendor speech-service client
// (com.iflytek.speech.InitListener): code 0 when the engine is ready.
package com.iflytek.speech;

public interface InitListener {
	void onInit(ISpeechModule module, int code);
}
