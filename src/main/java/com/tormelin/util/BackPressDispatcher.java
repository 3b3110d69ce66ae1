package com.tormelin.util;

/**
 * 返回操作（返回键、右滑）的分发
 */
public class BackPressDispatcher {

	/**
	 * 返回操作的处理者
	 */
	public interface BackPressListener {
		/**
		 * @return 已处理返回true
		 */
		boolean onFlingExit();
	}
}
