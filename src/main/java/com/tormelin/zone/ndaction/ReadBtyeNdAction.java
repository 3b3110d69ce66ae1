/*
 * Passes "readbyte" calls that carry a pull_tag to the registered ByteReadListener2. Without a
 * listener, it invokes onByteReading reflectively on the current activity. If that call throws, it
 * launches the group activity for the action's URL. handleAction routes clicks into the same
 * asynchronous path.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.tormelin.AbstractActivityGroup;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.util.ClickGuard;
import com.tormelin.util.StringUtils;

import java.lang.reflect.Method;

public class ReadBtyeNdAction extends ActionUrlParser {

	private ByteReadListener2 listener;

	
	@Override
	protected int handleAction(WebView holder, ActionParams mysParams, NdActionHandler handler) {
		return handleAsync(mysParams, handler, false);
	}
	
	@Override
	protected int handleAsync(ActionParams params, NdActionHandler handler, boolean fromWebView) {
		super.handleAsync(params, handler, false);

		if (params != null) {
			String pullTagString = params.getParameter("pull_tag");
			int pullTag = StringUtils.parseInt(pullTagString, -1);
			// A missing or non-numeric tag parses to -1, and nothing happens.
			if (pullTag != -1) {
				if (listener != null) {
					listener.onByteReading(pullTag, params);
				} else {
					try {
						// invoke on an activity that does not implement ByteReadListener2 throws,
						// which sends control to the fallback launch below.
						Method method = ByteReadListener2.class.getMethod("onByteReading", int.class,
								ActionParams.class);
						if (null != method) {
							method.invoke(getActivity(), pullTag, params);
						}
					} catch (Exception e) {
						Logger.error("$$  invoke default!!!");
						Bundle bundle = new Bundle();
						// The fallback passes the action URL as code_visit_url and picks the
						// target activity id from that URL.
						bundle.putString("code_visit_url", params.getUrl());
				        AbstractActivityGroup.ActivityGroupHelper.launchGroupActivity(getActivity(), ClickGuard.resolveActivityId(params.getUrl()), bundle,
				                Intent.FLAG_ACTIVITY_NEW_TASK);
					}
				}
			}
		}
		return 0;
	}

	public interface ByteReadListener2 {
		boolean onByteReading(int pullTag, ActionParams params);
	}

	/**
	 * 外部监听
	 */
	public void setListener(ByteReadListener2 aListener) {
		listener = aListener;
	}

	@Override
	public String getActionName() {
		return "readbyte";
	}

}
