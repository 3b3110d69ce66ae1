/*
 * Opens the recharge flow through the activity's action router, but only when the session is
 * logged in; otherwise it shows a short toast and returns.
 */
package com.tormelin.bookread.text;

import android.view.View;
import android.widget.Toast;

import com.tormelin.zone.sessionmanage.SessionManager;

class LoginCheckClickListener implements View.OnClickListener {	
	LoginCheckClickListener(ReWardActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		//检查是否登录了
		if (!SessionManager.isLoggedIn()) {
			Toast.makeText(activity, "" , Toast.LENGTH_SHORT).show();
			return;
		}
		
		// A null router makes a logged-in click do nothing.
		if (activity.actionRouter != null) {
			activity.actionRouter.openRecharge();
		}
	}

	final ReWardActivity activity;
}
