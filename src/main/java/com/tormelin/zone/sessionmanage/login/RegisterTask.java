/*
 * Registers an account on an AsyncTask worker thread for one of three hosts: the registration
 * page, the login page or WXEntryActivity. Each host is set by its own constructor, while the
 * other two fields stay null. isRegisterPage picks both the credentials sent and which activity
 * receives the waiting view, toasts and follow-up. register maps LoginHelper's code to action 1
 * for 0 and 2 otherwise, keeping LoginHelper's last result as the message. On success the task
 * either logs in straight away or hands the name and password back to the caller.
 */
package com.tormelin.zone.sessionmanage.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.zone.sessionmanage.LoginHelper;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserRegisterActivity;
import com.fenlevel.swreader.R;
import com.fenlevel.swreader.wxapi.WXEntryActivity;

public class RegisterTask extends AsyncTask<String, Integer, LoginResult> {

	private UserRegisterActivity registerActivity;
	private UserLoginActivity loginActivity;
	private WXEntryActivity wxActivity;
	
	private boolean waiting;
	private String account;
	private String password;
	private String resultName;
	private String resultPassword;
	private int loginType;
	private boolean returnResult;
	private boolean isRegisterPage;

	/**
	 * The register-page branches call registerActivity without a null check, so only this
	 * constructor pairs with isRegisterAccount true.
	 */
	public RegisterTask(UserRegisterActivity activity,
			boolean isWaiting, String resultUserId, String resultPwd,
			boolean returnResult, boolean isRegisterAccount) {
		this.registerActivity = activity;
		this.waiting = isWaiting;
		this.resultName = resultUserId;
		this.resultPassword = resultPwd;
		this.returnResult = returnResult;
		this.isRegisterPage = isRegisterAccount;
	}
	
	/**
	 * Used with isRegisterAccount false; registers with loginType, account and password and, on
	 * success with returnResult, calls loginAfterRegister.
	 */
	public RegisterTask(UserLoginActivity activity, boolean isWaiting, int loginType, String userId, String userPwd,
			boolean returnResult, boolean isRegisterAccount) {
		this.loginActivity = activity;
		this.waiting = isWaiting;
		this.loginType = loginType;
		this.account = userId;
		this.password = userPwd;
		this.returnResult = returnResult;
		this.isRegisterPage = isRegisterAccount;
	}
	
	/*微信注册*/
	public RegisterTask(WXEntryActivity activity, boolean isWaiting, int loginType, String userId, String userPwd,
			boolean returnResult, boolean isRegisterAccount) {
		this.wxActivity = activity;
		this.waiting = isWaiting;
		this.loginType = loginType;
		this.account = userId;
		this.password = userPwd;
		this.returnResult = returnResult;
		this.isRegisterPage = isRegisterAccount;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (this.waiting) {
			if (isRegisterPage) {
				registerActivity.showWaiting(0);
			} else {
				if (loginActivity != null) {
					loginActivity.showWaiting(0);
				}
				if (wxActivity != null) {
					wxActivity.showWaiting(0);
				}
			}
		}
	}

	@Override
	protected LoginResult doInBackground(String... arg0) {
		return register(arg0);
	}

	@Override
	protected void onPostExecute(LoginResult result) {
		showRegisterResult(result);
	}

	protected LoginResult register(String... arg0) {
		LoginHelper loginHelper = new LoginHelper(registerActivity);
		LoginResult result = new LoginResult();
		// Each branch below replaces the preset 3 with 1 for code 0 or 2 otherwise; an exception
		// gives 2 with no message, so the generic toast is shown.
		result.setAction(3);

		if (isRegisterPage) {
			try {
				int responseCode = loginHelper.register(resultName, resultPassword);
				if (responseCode == 0) {
					result.setAction(1);
				} else {
					result.setAction(2);
					result.setMessage(loginHelper.getLastResult());
				}
			} catch (Exception e) {
				Logger.error(e);
				result.setAction(2);
			}
		} else {
			try {
				int responseCode = loginHelper.register(loginType, account, password);
				if (responseCode == 0) {
					result.setAction(1);
				} else {
					result.setAction(2);
					result.setMessage(loginHelper.getLastResult());
				}
			} catch (Exception e) {
				Logger.error(e);
				result.setAction(2);
			}

		}
		return result;
	}

	protected void showRegisterResult(LoginResult result) {
		super.onPostExecute(result);

		// Clears the flag and hides the waiting view of whichever host is set, before any toast or
		// follow-up.
		waiting = false;
		if (isRegisterPage) {
			registerActivity.hideWaiting();
		} else {
			if (loginActivity != null) {
				loginActivity.hideWaiting();
			}
			if (wxActivity != null) {
				wxActivity.hideWaiting();
			}
		}

		if (result.getAction() == 3) {
			if (isRegisterPage) {
				Toast.makeText(registerActivity, R.string.session_message_registerSFail, Toast.LENGTH_LONG).show();
			} else {
				if (loginActivity != null) {
					Toast.makeText(loginActivity, R.string.session_message_registerSFail, Toast.LENGTH_LONG).show();
				}
				if (wxActivity != null) {
					Toast.makeText(wxActivity, R.string.session_message_registerSFail, Toast.LENGTH_LONG).show();
				}
			}
		} else if (result.getAction() == 1) {
			// With returnResult, the registered user is logged in at once through the host: the
			// register page with its own name and password, the login page by loginAfterRegister,
			// and WXEntryActivity by startSession.
			if (returnResult) {
				LoginHelper loginHelper = new LoginHelper(registerActivity);
				if (isRegisterPage) {
					registerActivity.loginAfterRegister(loginHelper.prepareLogin(resultName, resultPassword));
				} else {
					if (loginActivity != null) {
						loginActivity.loginAfterRegister(loginHelper.prepareLogin("", ""));
					}
					if (wxActivity != null) {
						wxActivity.startSession(loginHelper.prepareLogin("", ""));
					}
				}

			} else {
				// Otherwise the name and password go back to the activity that started
				// registration as GetResult and GetPassword with RESULT_OK; this branch calls
				// registerActivity, so it needs the registration-page constructor.
				Intent intent = new Intent();
				intent.putExtra("GetResult", resultName);
				intent.putExtra("GetPassword", resultPassword);
				registerActivity.setResult(Activity.RESULT_OK, intent);
				registerActivity.finish();
			}
		} else {
			// A failure shows LoginHelper's message when one was kept, and the generic register
			// failure string when it is null.
			if (result.getMessage() != null) {
				if (isRegisterPage) {
					Toast.makeText(registerActivity, result.getMessage(), Toast.LENGTH_LONG).show();
				} else {
					if (loginActivity != null) {
						Toast.makeText(loginActivity, result.getMessage(), Toast.LENGTH_LONG).show();
					}
					if (wxActivity != null) {
						Toast.makeText(wxActivity, result.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			} else {
				if (isRegisterPage) {
					Toast.makeText(registerActivity, R.string.session_message_registerSFail, Toast.LENGTH_LONG).show();
				} else {
					if (loginActivity != null) {
						Toast.makeText(loginActivity, R.string.session_message_registerSFail, Toast.LENGTH_LONG).show();
					}
					if (wxActivity != null) {
						Toast.makeText(wxActivity, R.string.session_message_registerSFail, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

}
