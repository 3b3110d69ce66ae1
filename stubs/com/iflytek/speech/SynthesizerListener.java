// Stand-in for the binder callback of the vendor speech-service client
// (com.iflytek.speech.SynthesizerListener, an AIDL interface). Percentages are of the text given
// to startSpeaking; onCompleted gets 0 when all of it was spoken.
package com.iflytek.speech;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface SynthesizerListener extends IInterface {
	void onBufferProgress(int percent) throws RemoteException;

	void onCompleted(int code) throws RemoteException;

	void onSpeakBegin() throws RemoteException;

	void onSpeakPaused() throws RemoteException;

	void onSpeakProgress(int percent) throws RemoteException;

	void onSpeakResumed() throws RemoteException;

	abstract class Stub extends Binder implements SynthesizerListener {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
