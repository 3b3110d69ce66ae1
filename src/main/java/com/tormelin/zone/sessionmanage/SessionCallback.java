/*
 * Holds one login session: the credentials used to log in and the user profile the server
 * returned. It is Serializable so SessionStore can keep it across launches. merge fills a new
 * instance from an older session's credentials plus a LoginResponse, and update refreshes profile
 * fields from a user-info reply. onSessionChanged does nothing in this class; SessionManager calls
 * it on the registered callback and on the cb objects passed to logout and refreshSession.
 */
package com.tormelin.zone.sessionmanage;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.sessionmanage.login.LoginResponse;

import java.io.Serializable;

/**
 * 登录会话：账号、密码、登录方式，以及登录后服务端给出的用户信息。
 * 也用作会话变化的回调：onSessionChanged 在 SessionManager 设置或清除会话后调用。
 */
public class SessionCallback implements Serializable {

	/**
	 * Kept fixed so sessions saved by SessionStore can be read back while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/** 账号密码登录 */
	public static final int LOGIN_TYPE_ACCOUNT = 0;

	private String account;
	private String password;
	private int loginType;
	private long userId;
	private String nickName;
	private String sessionId;
	private String headUrl;
	private int balance;
	private int giftBalance;
	private int gender;
	private int vipLevel;
	private int vipScore;
	private String infoUrl;
	private String email;
	private int expLevel;
	/** 账号由申请账号得来、尚未绑定邮箱 */
	private boolean autoAccount;

	public SessionCallback() {
	}

	/**
	 * Sets credentials only; profile fields keep their defaults (userId 0, strings null) until
	 * merge.
	 */
	public SessionCallback(int loginType, String account, String password) {
		this.loginType = loginType;
		this.account = account;
		this.password = password;
	}

	/**
	 * 以 session 的账号、密码、登录方式加上应答里的用户信息生成新的会话。
	 */
	public SessionCallback merge(SessionCallback session, LoginResponse response) {
		// LoginData carries no password, so the password sent at login is kept from session.
		if (session != null) {
			account = session.account;
			password = session.password;
			loginType = session.loginType;
		}
		if (response != null && response.data != null) {
			LoginResponse.LoginData data = response.data;
			// A non-empty account in the reply replaces the submitted one, and an empty one keeps
			// it. For example, submitted "" with reply "u1" gives "u1"; reply "" keeps whatever
			// was submitted.
			if (data.account != null && data.account.length() > 0) {
				account = data.account;
			}
			// Every profile field is overwritten, with null or 0 where the reply left it unset.
			userId = data.userId;
			nickName = data.nickName;
			sessionId = data.sessionId;
			headUrl = data.headUrl;
			balance = data.balance;
			giftBalance = data.giftBalance;
			gender = data.gender;
			vipLevel = data.vipLevel;
			vipScore = data.vipScore;
			infoUrl = data.infoUrl;
			email = data.email;
			expLevel = data.expLevel;
			autoAccount = data.autoAccount;
		}
		// Returns this, which allows the one-line form new SessionCallback().merge(old, response).
		return this;
	}

	/** 以取到的用户信息（30010）更新昵称、性别、头像与余额 */
	public void update(ProtocolData.GetUserInfoResponse info) {
		// Nick name, gender, both balances and VIP level are always replaced, while the avatar is
		// replaced only by a non-empty url. info must not be null.
		nickName = info.nickName;
		gender = info.sex;
		if (info.avatarUrl != null && info.avatarUrl.length() > 0) {
			headUrl = info.avatarUrl;
		}
		balance = info.money;
		giftBalance = info.giftMoney;
		vipLevel = info.vipLevel;
	}

	/** 会话变化后调用；session 为 null 表示已注销或失败 */
	public void onSessionChanged(SessionCallback session) {
	}

	public String getAccount() {
		return account;
	}

	public String getPassword() {
		return password;
	}

	public int getLoginType() {
		return loginType;
	}

	public long getUserId() {
		return userId;
	}

	/** 用户名即账号 */
	public String getUserName() {
		// Same value as getAccount; SessionManager.CurrentUser exposes it as the user name.
		return account;
	}

	public String getNickName() {
		return nickName;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public int getBalance() {
		return balance;
	}

	public int getGiftBalance() {
		return giftBalance;
	}

	public int getGender() {
		return gender;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public int getVipScore() {
		return vipScore;
	}

	public String getInfoUrl() {
		return infoUrl;
	}

	public String getEmail() {
		return email;
	}

	public int getExpLevel() {
		return expLevel;
	}

	public boolean isAutoAccount() {
		return autoAccount;
	}
}
