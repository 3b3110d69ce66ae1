// Stand-in for the Umeng social SDK (com.umeng.socialize): instead of posting to a social platform it
// asks the user in a simple dialog. "Share" hands the text to the system share sheet (ACTION_SEND) and
// reports the post as done (code 200); "Cancel" (or no activity to ask in) reports CODE_CANCEL.
// openShare first lets the user pick one of the platforms (SHARE_MEDIA) and reports the one picked.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class UMSocialService {

	/** Reported when the user declines the share */
	public static final int CODE_CANCEL = 40000;

	private String shareContent = "";

	public void setShareContent(String content) {
		shareContent = content != null ? content : "";
	}

	/** The share board: a list of the platforms; the one picked is shared to as postShare does */
	public void openShare(final Activity activity, final SocializeListeners.SnsPostListener listener) {
		final SHARE_MEDIA[] platforms = SHARE_MEDIA.values();
		String[] names = new String[platforms.length];
		for (int i = 0; i < platforms.length; i++) {
			names[i] = platforms[i].name();
		}
		new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				postShare(activity, platforms[which], listener);
			}
		}).setNegativeButton(android.R.string.cancel, null).show();
	}

	public void postShare(final Context context, final SHARE_MEDIA platform,
			final SocializeListeners.SnsPostListener listener) {
		if (listener != null) {
			listener.onStart();
		}
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			report(listener, platform, CODE_CANCEL);
			return;
		}
		final boolean[] answered = new boolean[1];
		new AlertDialog.Builder(context)
				.setTitle(platform.name())
				.setMessage(shareContent)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						answered[0] = true;
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, shareContent);
						context.startActivity(Intent.createChooser(intent, null));
						report(listener, platform, 200);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						if (!answered[0]) {
							answered[0] = true;
							report(listener, platform, CODE_CANCEL);
						}
					}
				})
				.show();
	}

	private void report(SocializeListeners.SnsPostListener listener, SHARE_MEDIA platform, int code) {
		if (listener != null) {
			listener.onComplete(platform, code, new SocializeEntity(shareContent));
		}
	}
}
