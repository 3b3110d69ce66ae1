/*
 * A page learns of each lifecycle step of its activity through one no-argument method per step.
 */
package com.tormelin.common.view;

/**
 * 页面生命周期回调：所在Activity暂停、恢复、销毁时通知页面
 */
public interface PageCallback {
	void onPagePause();

	void onPageResume();

	void onPageDestroy();
}
