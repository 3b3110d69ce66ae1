/*
 * Click handler that opens the login screen for a result. It sets is_from_person to true and
 * passes 59768 as the request code that the activity's result handling receives.
 */
package com.tormelin.zone.style;

import android.content.Intent;
import android.view.View;

import com.tormelin.zone.sessionmanage.UserLoginActivity;

class LoginClickListener implements View.OnClickListener {
    final StyleActivity activity;

	LoginClickListener(StyleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, UserLoginActivity.class);
		intent.putExtra("is_from_person", true);
		activity.startActivityForResult(intent,
				59768);
	}

}
