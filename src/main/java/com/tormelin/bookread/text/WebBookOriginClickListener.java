package com.tormelin.bookread.text;

import android.view.View;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import com.tormelin.changdulib.util.Logger;

/**
 * Opens the original web page of a web book chapter in the browser.
 */
class WebBookOriginClickListener implements View.OnClickListener {

	final TextViewerActivity activity;

	WebBookOriginClickListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		String url = activity.primevalUrl;
		if (TextUtils.isEmpty(url)) {
			return;
		}
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			Logger.error(e);
		}
	}
}
