/*
 * Dispatches the "readcomment" action: after the parent's async handling, a valid integer pull_tag
 * parameter is passed to a registered ByteReadingListener, or, when none is set, reflectively to
 * the current activity.
 */
package com.tormelin.zone.ndaction;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.util.StringUtils;

import java.lang.reflect.Method;

public class ReadCommentNdAction extends ActionUrlParser {

	public static interface ByteReadingListener {
		public boolean onByteReading(int  pullTag, ActionParams params);
	}

	private ByteReadingListener listener;
	
	@Override
	protected int handleAsync(ActionParams params, NdActionHandler handler,
			boolean fromWebView) {
		super.handleAsync(params, handler, false);
		
		if (params != null) {
			// A missing or unparsable pull_tag yields -1, which skips delivery entirely.
			int pullTag = StringUtils.parseInt(params.getParameter("pull_tag"), -1);
			if (pullTag != -1) {
				if (listener != null) {
					listener.onByteReading(pullTag, params);
				} else {
					try {
						Method m = ByteReadingListener.class.getMethod("onByteReading", int.class, ActionParams.class);
						if (m != null) {
							// If the activity does not implement ByteReadingListener, invoke
							// throws and the exception is only logged below.
							m.invoke(getActivity(), pullTag, params);
						}
					} catch (Exception e) {
						Logger.e(e);
					}
				}
			}
			
		}

		return 0;
	}

	/**
	 * 设置监听器
	 */
	public void setListener(ByteReadingListener listener) {
		this.listener = listener;
	}
	
	@Override
	public String getActionName() {
		return "readcomment";
	}


}
