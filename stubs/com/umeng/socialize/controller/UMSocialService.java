// Stand-in for the Umeng social SDK (com.umeng.socialize): instead of posting to a social platform it
// hands the text to the system share sheet (ACTION_SEND) and reports the post as done (code 200).
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class UMSocialService {

	private String shareContent = "";

	public void setShareContent(String content) {
		shareContent = content != null ? content : "";
	}

	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		if (listener != null) {
			listener.onStart();
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareContent);
		Intent chooser = Intent.createChooser(intent, null);
		if (!(context instanceof android.app.Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
		if (listener != null) {
			listener.onComplete(platform, 200, new SocializeEntity(shareContent));
		}
	}
}
