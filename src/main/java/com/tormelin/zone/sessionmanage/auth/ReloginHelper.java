/*
 * Logs in again synchronously with the stored account's credentials. On success it saves and
 * installs the merged session through SessionStore and SessionManager. One shared instance
 * serializes the calls.
 */
package com.tormelin.zone.sessionmanage.auth;

import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.zone.sessionmanage.LoginHelper;
import com.tormelin.zone.sessionmanage.SessionCallback;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.SessionStore;
import com.tormelin.zone.sessionmanage.login.LoginResponse;

/**
 * 会话失效（10003）后用保存的账号重新登录。同步调用，需在后台线程。
 */
public class ReloginHelper {

	private static ReloginHelper instance;

	/**
	 * Lazy singleton, created under the class lock.
	 */
	public static synchronized ReloginHelper getInstance() {
		if (instance == null) {
			instance = new ReloginHelper();
		}
		return instance;
	}

	/** 重新登录成功返回 true；没有保存的账号时返回 false */
	public synchronized boolean relogin() {
		SessionCallback session = SessionManager.getSession();
		// Guest sessions have no account and are not logged in again here.
		if (session == null || TextUtils.isEmpty(session.getAccount())) {
			return false;
		}
		LoginResponse response = new LoginHelper(ApplicationInit.appContext).login(session.getLoginType(),
				session.getAccount(), session.getPassword());
		if (response == null || response.code != 0) {
			return false;
		}
		// Saved before setSession, which itself only touches storage when clearing.
		SessionCallback fresh = new SessionCallback().merge(session, response);
		SessionStore.save(fresh, ApplicationInit.appContext);
		SessionManager.setSession(fresh);
		return true;
	}
}
