package com.tormelin;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastUtil;
import com.fenlevel.swreader.R;

/**
 * 关于页“检查更新”：新版本发布在官网，打开官网页面
 */
class CheckUpdateListener implements View.OnClickListener {
	final AboutActivity activity;

	CheckUpdateListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.siteUrl));
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			activity.startActivity(intent);
		} catch (Exception e) {
			Logger.e(e);
			ToastUtil.show(R.string.operation_error);
		}
	}
}
