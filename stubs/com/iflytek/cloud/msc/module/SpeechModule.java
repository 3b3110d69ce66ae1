// Stand-in for the base of the speech SDK's engines (com.iflytek.cloud.msc.module.SpeechModule):
// keeps the context, the init parameters and the running session, inits the engine on creation
// and tears it down on Destory.
package com.iflytek.cloud.msc.module;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.msc.util.DebugLog;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechListener;

public abstract class SpeechModule {
	protected Context context;
	protected String params;
	protected SpeechSession session = null;
	private boolean available = false;

	public SpeechModule(Context context, String params) {
		this.context = context != null ? context.getApplicationContext() : null;
		this.params = params;
		try {
			initEngine();
		} catch (Exception e) {
			DebugLog.log(getTag() + " init failed: " + e);
		}
	}

	protected void initEngine() throws Exception {
		available = true;
	}

	protected abstract boolean destroyEngine();

	public boolean isAvaible() {
		return available;
	}

	public boolean Destory() {
		cancel();
		boolean ret = destroyEngine();
		if (ret) {
			available = false;
		}
		return ret;
	}

	public boolean Destory(int timeout) {
		return Destory();
	}

	public void cancel() {
		if (session != null) {
			session.cancel();
		}
	}

	protected String getTag() {
		return getClass().getSimpleName();
	}

	/**
	 * Hands the callbacks of a session on to listener on the main thread.
	 */
	public static class ListenerProxy implements SpeechListener {
		private final SpeechListener listener;
		private final Handler handler = new Handler(Looper.getMainLooper());

		public ListenerProxy(SpeechListener listener) {
			this.listener = listener;
		}

		@Override
		public void onData(final byte[] data) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onData(data);
					}
				}
			});
		}

		@Override
		public void onEnd(final SpeechError error) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onEnd(error);
					}
				}
			});
		}

		@Override
		public void onEvent(final int eventType, final Bundle bundle) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onEvent(eventType, bundle);
					}
				}
			});
		}
	}
}
