/*
 * Requests an id through LoginHelper.request91Id on an AsyncTask worker thread, optionally behind
 * the shared Wait dialog, and then routes the user by the outcome. fetch91Id packs the response
 * code and LoginHelper's last result text into a LoginResult. showFetchResult then runs on the UI
 * thread and either opens UserRegisterActivity for a result, passing that text and the
 * loginAtRegister flag, or shows a toast.
 */
package com.tormelin.zone.sessionmanage.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.Wait;
import com.tormelin.zone.sessionmanage.LoginHelper;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserRegisterActivity;
import com.fenlevel.swreader.R;

public class Fetch91IdTask extends AsyncTask<String, Integer, LoginResult> {

	private Activity activity;
	private boolean showWait;
	private boolean loginAtRegisterFlag = false;
	
	/**
	 * Same text as the literal extra key that showFetchResult puts the flag under.
	 */
	public static final String loginAtRegisterKey = "loginAtRegister"; 

	public Fetch91IdTask(Activity activity, boolean showWaitingDialog,
			boolean loginAtRegister) {
		this.activity = activity;
		this.showWait = showWaitingDialog;
		this.loginAtRegisterFlag = loginAtRegister;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (this.showWait) {
			Wait.show(activity);
		}
	}

	@Override
	protected LoginResult doInBackground(String... arg0) {
		return fetch91Id(arg0);
	}

	@Override
	protected void onPostExecute(LoginResult result) {
		showFetchResult(result);
	}

	protected LoginResult fetch91Id(String... arg0) {
		LoginHelper loginHelper = new LoginHelper(activity);
		LoginResult result = new LoginResult();
		// Action 3 is preset; the branches below replace it with 1 when request91Id returns 0, and
		// with 2 for any other code or any exception.
		result.setAction(3);
		try {
			int idResponseCode = loginHelper.request91Id();
			// The message is stored before the code is checked, so on failure showFetchResult can
			// toast the server's text, falling back to a generic string when it is null.
			result.setMessage(loginHelper.getLastResult());
			if (idResponseCode == 0) {
				result.setAction(1);
			} else {
				result.setAction(2);
			}

		} catch (Exception e) {
			Logger.error(e.toString());
			result.setAction(2);
		}
		Wait.hide();
		return result;
	}

	protected void showFetchResult(LoginResult result) {
		super.onPostExecute(result);
		Wait.hide();
		if (result.getAction() == 3) {
			Toast.makeText(activity, R.string.session_message_get91IdFail,
					Toast.LENGTH_LONG).show();
		} else if (result.getAction() == 1) {
			String getId = result.getMessage();
			Intent intent = new Intent(activity, UserRegisterActivity.class);
			intent.putExtra("GetResult", getId);
			intent.putExtra("loginAtRegister", loginAtRegisterFlag);
			// Opens registration with the fetched id and the flag.
			activity.startActivityForResult(intent, UserLoginActivity.REQUEST_REGISTER);
		} else {
			if (result.getMessage() != null) {
				Toast.makeText(activity, result.getMessage(), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(activity, R.string.session_message_get91IdFail,
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
