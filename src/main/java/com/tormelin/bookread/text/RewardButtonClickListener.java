/*
 * Submit handler for the reward button. It accepts at most one click per 5 seconds and logs a
 * statistics event. It calls submitReward only when a network is available and shows a centered
 * toast otherwise.
 */
package com.tormelin.bookread.text;

import android.view.Gravity;
import android.view.View;

import com.tormelin.StatEvents;
import com.tormelin.common.ToastUtil;
import com.tormelin.download.DownloadHelper;
import com.fenlevel.swreader.R;

/**
 * 打赏按扭事件处理
 */
class RewardButtonClickListener implements View.OnClickListener {
	
	RewardButtonClickListener(ReWardActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// lastAmount holds the time of the last accepted click, so a second tap 3000 ms later is
		// ignored without feedback. The time is stored before the network check, so an offline tap
		// also starts a new 5-second window.
		if((System.currentTimeMillis() - activity.lastAmount) >= 5000){
			//重新计数时间
			activity.lastAmount = System.currentTimeMillis();
			
			StatEvents.onEventWithLabel(activity, "20015",
					"文本阅读_评论入口_打赏功能(打赏完成按钮)");

			if (!DownloadHelper.isNetworkAvailable()) {// 无网络，不提交
				ToastUtil.show(R.string.common_message_netConnectFail, Gravity.CENTER, 0);
				return;
			}

			activity.submitReward();
		}
	}
	
	final ReWardActivity activity;
}
