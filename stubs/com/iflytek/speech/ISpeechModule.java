// Stand-in for the module interface of the vendor speech-service client
// (com.iflytek.speech.ISpeechModule): what InitListener.onInit reports on.
package com.iflytek.speech;

public interface ISpeechModule {
}
