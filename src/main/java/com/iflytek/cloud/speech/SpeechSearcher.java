package com.iflytek.cloud.speech;

import android.content.Context;

import com.iflytek.cloud.msc.module.SpeechModule;
import com.iflytek.cloud.msc.search.SearchSession;
import com.iflytek.cloud.msc.util.DebugLog;

/**
 * @ingroup SpeechSearcher_group
 * 
 *          SpeechSearcher提供文本搜索功能，结果通过SpeechListener回调。</br>
 *          用法：
 *          <ol>
 *          <li>调用SpeechSearcher()创建实例
 *          <li>调用SpeechSearcher.searchText(Context context, SpeechListener
 *          listener, String text, String params)
 *          </ol>
 * 
 * 
 */

public class SpeechSearcher extends SpeechModule {

	/**
	 * There is no engine to release, so this only logs and always reports success.
	 */
	@Override
	protected boolean destroyEngine() {
		DebugLog.log(getTag() + " destory success");
		return true;
	}

	/**
	 * 发起搜索，通过SpeechListener回调结果。
	 * 
	 * @param context
	 *            上下文
	 * @param listener
	 *            SpeechListener的对象引用。
	 * @param text
	 *            待搜索的文本
	 * @param params
	 *            搜索参数
	 */
	public void searchText(Context context, SpeechListener listener, String text, String params) {
		// Each call replaces the previous session reference. The listener is wrapped in a
		// ListenerProxy before it is handed to the session.
		session = new SearchSession(context);
		((SearchSession) session).search(new SpeechModule.ListenerProxy(listener), text, params);
	}

	/**
	 * The base class gets a null context and null params; searchText supplies the context for each
	 * request.
	 */
	public SpeechSearcher() {
		super(null, null);
	}

}
