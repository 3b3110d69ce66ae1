/*
 * Delivers recognizer events on the given looper, mapping each message code posted for
 * RecognizerEngine.RecognizerCallback to one listener call. The error or result list travels in
 * obj, and the volume or last-result flag in arg1.
 */
package com.iflytek.cloud.speech;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

/**
 * 内部Handler实现
 * 
 *
 */
class ListenerHandler extends Handler
{
	final RecognizerEngine.RecognizerCallback owner;
	
	ListenerHandler(RecognizerEngine.RecognizerCallback owner, Looper looper) {
		
		super(looper);
		this.owner=owner;
	}

	@Override  
    public void handleMessage(Message msg) {

        // Messages that arrive while no listener is set are dropped without reaching the base
        // handler.
        if(owner.listener == null){
            return;
        }
        switch(msg.what){
            //出错
            case 0:
                SpeechError error = (SpeechError)msg.obj;
                owner.listener.onEnd(error);
                
                break;
            //音量更新
            case 1:
                int volume = msg.arg1;
                owner.listener.onVolumeChanged(volume);
                
                break;
            //开始
            case 2:
                owner.listener.onBeginOfSpeech();
                
                break;
            //结束
            case 3:
                owner.listener.onEndOfSpeech();
                
                break;
            //结果返回
            case 4:
                ArrayList voiceRet = (ArrayList)msg.obj;
                // arg1 equal to 1 marks the final result batch; any other value means more results
                // follow.
                boolean isLast = msg.arg1 == 1 ? true : false;
                owner.listener.onResults(voiceRet, isLast);
                
                break;
            //取消
            case 5:
            	owner.listener.onCancel();
            	break;
            default:
                break;
        }
        
        super.handleMessage(msg);
    }

}
