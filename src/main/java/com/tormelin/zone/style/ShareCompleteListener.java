/*
 * Reacts to the end of a social-share post. It always hides the waiting indicator. On code 200 it
 * reports the share to the server with a platform code and the book id, then finishes an open
 * wx_entry activity found on the activity stack. The report is fire-and-forget, and its reply only
 * raises a toast when it carries an error message.
 */
package com.tormelin.zone.style;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tormelin.BaseActivity;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.net.NetCallback;
import com.tormelin.common.net.NetRequest;
import com.tormelin.common.net.NetRequest.RequestType;
import com.tormelin.netprotocol.ProtocolData.BaseResponse;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.wxapi.WXEntryActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

class ShareCompleteListener implements SocializeListeners.SnsPostListener {
    final StyleActivity activity;

	ShareCompleteListener(StyleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onComplete(SHARE_MEDIA platform, int eCode,
			SocializeEntity entity) {
		// hostContext must be an Activity, or this cast throws ClassCastException.
		ClickGuard.hideWaiting((Activity) activity.hostContext);
		// Any code other than 200 ends here, with no report and no activity closed.
		if (eCode == 200) {
			// The six tested platform constants map to 1 through 6 in the order they are tested,
			// and any other platform falls back to 1.
			int shareTo = 1;
			if (platform == SHARE_MEDIA.SINA) {
				shareTo = 1;
			} else if (platform == SHARE_MEDIA.TENCENT) {
				shareTo = 2;
			} else if (platform == SHARE_MEDIA.QZONE) {
				shareTo = 3;
			} else if (platform == SHARE_MEDIA.QQ) {
				shareTo = 4;
			} else if (platform == SHARE_MEDIA.WEIXIN) {
				shareTo = 5;
			} else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
				shareTo = 6;
			}else {
				shareTo = 1;
			}
			Log.e("分享成功", "成功······");
			NetWriter writer = new NetWriter();
			writer.append("IsSuccess", 1);
			writer.append("ShareTo", shareTo);
			writer.append("BookId", activity.bookId);
			// writer.url(3007) builds the request URL from the IsSuccess, ShareTo and BookId
			// parameters appended above.
			String url = writer.url(3007);
			NetRequest request = new NetRequest(Looper.getMainLooper());
			// pull loads off the UI thread and hands the response back on the main looper.
			request.pull(RequestType.ACT, 7001, url, BaseResponse.class, null, null, new NetCallback<BaseResponse>() {
				@Override
				public void onPulled(int actionId, BaseResponse response, NetRequest.PullTag tag) {
					// A toast appears only for a non-null reply with a non-empty errMsg. Errors
					// are ignored.
					if (response != null) {
						if (!TextUtils.isEmpty(response.errMsg)) {
							ToastUtil.show(response.errMsg);
							Log.e("分享结果记录成功", "记录成功");
						}
					}
				}

				@Override
				public void onError(int actionId, int errorCode, NetRequest.PullTag tag) {
				}
			}, false);
			BaseActivity act = ActivityStack.getInstance().findActivity(
					new WxEntryActivityFilter(this));
			// The filter matches by activity type, and the instanceof check also requires the
			// concrete WXEntryActivity class before finish is called.
			if (act != null && act instanceof WXEntryActivity) {
				Log.e("关闭wxentry", "关闭······");
				act.finish();
			}
		}
	}

}
