/*
 * Shows the result of a reward submission. Message 0 shows the server text or a default success
 * toast, hides the keyboard, sets RESULT_OK and schedules the close. Message 1 shows the error
 * text or a default failure toast, centered.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.tormelin.common.ToastUtil;
import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.R;

/**
 * 打赏结果提示
 */
class RewardResultHandler extends Handler {

	RewardResultHandler(ReWardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// This runs before the switch, so the waiting indicator is cleared for every message,
		// including codes this handler does not know.
		activity.hideWaiting();
		switch (msg.what) {
		case 0:
			String message = null;
			if (msg.obj != null) {
				message = (String) msg.obj;
			}
			//提示成功
			if (TextUtils.isEmpty(message))
				ToastUtil.show(R.string.reward_successed, Gravity.CENTER, 0);
			else
				ToastUtil.show(message, Gravity.CENTER, 0);
			// 清除焦点
			EditText editText_coin = (EditText) activity.rootView.findViewById(R.id.editText_coin);
			// Takes the keyboard down before the screen closes.
			ClickGuard.hideKeyboard(editText_coin);
			//返回结果
			activity.setResult(Activity.RESULT_OK);
			// Message 2 makes the finish handler close the activity 200 ms later, after the result
			// has been set.
			activity.finishHandler.sendEmptyMessageDelayed(2, 200L);
			break;
		case 1:
			String error = null;
			if (msg.obj != null){
				error = (String) msg.obj;
			}
			
			if (TextUtils.isEmpty(error)) {// 使用提交失败
				Toast toast = Toast.makeText(activity, R.string.reward_failed, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {// 提示之前存储的错误消息
				Toast toast = Toast.makeText(activity, error, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
	
	final ReWardActivity activity;
}
