/*
 * A single no-argument callback: onChanged carries no data about the change.
 */
package com.tormelin.browser.filebrowser;

/** 搜索进度变化的通知 */
interface ProgressListener {
	void onChanged();
}
