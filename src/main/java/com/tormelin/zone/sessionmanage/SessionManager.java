/*
 * Keeps the process-wide current session in static fields and loads the one SessionStore saved on
 * first access. It pushes the session id into NetWriter and ClickGuard so later requests carry it.
 * setSession swaps the session, clears storage when given null and notifies the single registered
 * callback. logout and refreshSession build on setSession, and refreshSession logs in again on a
 * background thread through LoginHelper, then saves and installs the merged session. Every read
 * and write of the static fields happens under the class lock.
 */
package com.tormelin.zone.sessionmanage;

import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.sessionmanage.login.LoginResponse;

import java.net.URL;

/**
 * 当前登录会话。没有账号的会话是游客会话：hasSession 为 true，isLoggedIn 为 false。
 */
public class SessionManager {

	/** 当前用户（账号和用户号） */
	public static class CurrentUser {
		private final SessionCallback session;

		CurrentUser(SessionCallback session) {
			this.session = session;
		}

		public String getUserId() {
			// userId is a long, and a session merged without login data keeps 0, which gives "0".
			return String.valueOf(session.getUserId());
		}

		public String getUserName() {
			return session.getUserName();
		}
	}

	/**
	 * null means no session at all, not even a guest one.
	 */
	private static SessionCallback session;
	/**
	 * Once true, storage is never read again, so a session cleared to null is not reloaded from
	 * storage.
	 */
	private static boolean loaded;
	/**
	 * Holds a single listener; setCallback replaces any earlier one.
	 */
	private static SessionCallback callback;

	private static synchronized void ensureLoaded() {
		// Before the application context exists nothing is read and loaded stays false, so the
		// next call tries again.
		if (!loaded && ApplicationInit.appContext != null) {
			loaded = true;
			if (session == null) {
				session = SessionStore.load(ApplicationInit.appContext);
			}
		}
	}

	/** 当前会话（含游客会话），没有时为 null */
	public static synchronized SessionCallback getSession() {
		ensureLoaded();
		return session;
	}

	public static SessionCallback getInstance() {
		return getSession();
	}

	public static synchronized void setSession(SessionCallback newSession) {
		// Setting loaded here stops a later getSession from replacing this session, null included,
		// with the stored one.
		loaded = true;
		session = newSession;
		// useSessionId ignores null and sessions without an id, so clearing keeps the old id in
		// NetWriter; logout resets it separately.
		useSessionId(newSession);
		// Only clearing touches storage here. The non-null sessions set by refreshSession and
		// ReloginHelper are saved by them first.
		if (ApplicationInit.appContext != null && newSession == null) {
			SessionStore.clear(ApplicationInit.appContext);
		}
		if (callback != null) {
			// Runs under the class lock, on whatever thread called setSession.
			callback.onSessionChanged(newSession);
		}
	}

	/** 有会话（游客或账号） */
	public static boolean hasSession() {
		return getSession() != null;
	}

	/** 以账号登录 */
	public static boolean isLoggedIn() {
		SessionCallback s = getSession();
		// A guest session has an empty account, so it counts for hasSession but not for
		// isLoggedIn.
		return s != null && !TextUtils.isEmpty(s.getAccount());
	}

	/** 账号登录时的当前用户，否则为 null */
	public static CurrentUser getCurrentUser() {
		return isLoggedIn() ? new CurrentUser(getSession()) : null;
	}

	/** 会话变化时通知 cb；传 null 取消 */
	public static synchronized void setCallback(SessionCallback cb) {
		callback = cb;
	}

	/** 注销：清除会话；注销的是账号时再以游客登录（refreshSession），之后通知 cb */
	public static void logout(SessionCallback cb) {
		// Read before clearing, because isLoggedIn is false afterwards.
		boolean signedOut = isLoggedIn();
		setSession(null);
		NetWriter.setSessionID("");
		ClickGuard.setSessionId("");
		// After an account logout a guest login starts, and cb hears its result from the
		// background thread. After a guest logout, cb gets null at once on this thread.
		if (signedOut) {
			refreshSession(cb);
		} else if (cb != null) {
			cb.onSessionChanged(null);
		}
	}

	/**
	 * 在后台线程用保存的账号重新登录（没有账号时游客登录），成功后替换会话并通知 cb。
	 */
	public static void refreshSession(final SessionCallback cb) {
		// Captured on the calling thread. The worker compares against this reference to notice a
		// session swapped during its login.
		final SessionCallback old = getSession();
		new Thread(new Runnable() {
			public void run() {
				LoginHelper helper = new LoginHelper(ApplicationInit.appContext);
				LoginResponse response;
				// Guest login when there is no session or its account is empty; otherwise the
				// stored login type and credentials are reused.
				if (old == null || TextUtils.isEmpty(old.getAccount())) {
					response = helper.defaultLogin();
				} else {
					response = helper.login(old.getLoginType(), old.getAccount(), old.getPassword());
				}
				SessionCallback fresh = null;
				synchronized (SessionManager.class) {
					// 登录期间会话已换过（如注销后又登录）时不再覆盖，请求仍带换过的会话号（应答已把它换成了这次登录的）
					if (getSession() != old) {
						useSessionId(getSession());
					} else if (response != null && response.code == 0) {
						// Only a code 0 reply replaces the session. On failure the old session
						// stays and cb gets null.
						fresh = new SessionCallback().merge(old, response);
						SessionStore.save(fresh, ApplicationInit.appContext);
						setSession(fresh);
					}
				}
				// cb is called outside the lock on the worker thread, with null whenever no new
				// session was set.
				if (cb != null) {
					cb.onSessionChanged(fresh);
				}
			}
		}, "SessionRefresh").start();
	}

	/** 以会话的会话号发之后的请求（NetReader 会把每个应答的会话号记为全局的） */
	private static void useSessionId(SessionCallback s) {
		if (s != null && !TextUtils.isEmpty(s.getSessionId())) {
			NetWriter.setSessionID(s.getSessionId());
			ClickGuard.setSessionId(s.getSessionId());
		}
	}

	/** 需要带会话签名的网页地址的前缀：书城接口的站点根 */
	public static String getBaseUrl() {
		String url = NetWriter.GeDefaultUrl();
		try {
			URL u = new URL(url);
			return u.getProtocol() + "://" + u.getAuthority() + "/";
		} catch (Exception e) {
			return url;
		}
	}
}
