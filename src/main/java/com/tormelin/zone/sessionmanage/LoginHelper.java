/*
 * Builds and sends the account requests (login, register and new-account request) synchronously,
 * and turns each reply into a LoginResponse. Login and register requests are written by newWriter,
 * which appends login type, account, encrypted password, a device signature and a timestamp. The
 * new-account request sends an empty writer instead. Every request then goes through send, which
 * pulls the url for its action id. Each public request call stores the reply's message in
 * lastResult for getLastResult, and all of them block, so they must run off the main thread.
 */
package com.tormelin.zone.sessionmanage;

import android.content.Context;

import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.signature.RequestSigner;
import com.tormelin.zone.sessionmanage.login.LoginResponse;

/**
 * 账号接口：游客登录、账号登录、注册、申请新账号。同步调用，需在后台线程。
 * 密码经 RequestSigner.encrypt 加密后发送，并附带设备签名。
 */
public class LoginHelper {

	/**
	 * Action ids handed to send, which uses them both to tag the pull and to pick the url through
	 * writer.url.
	 */
	public static final int ACT_LOGIN = 1002;
	public static final int ACT_REGISTER = 1003;
	public static final int ACT_REQUEST_ID = 1004;

	private final Context context;
	/**
	 * Overwritten by every request call, and null when that call got no reply.
	 */
	private String lastResult;

	public LoginHelper(Context context) {
		this.context = context;
	}

	/** 最近一次调用的提示；申请账号成功时为新账号 */
	public String getLastResult() {
		return lastResult;
	}

	/** 游客登录 */
	public LoginResponse defaultLogin() {
		// A guest login is an account-type login with empty account and password, so newWriter
		// skips encryption and sends an empty Password.
		return login(SessionCallback.LOGIN_TYPE_ACCOUNT, "", "");
	}

	public LoginResponse login(int loginType, String account, String password) {
		NetWriter writer = newWriter(loginType, account, password);
		LoginResponse response = send(ACT_LOGIN, writer);
		lastResult = response != null ? response.message : null;
		return response;
	}

	/** 用申请到的账号注册；返回 0 为成功 */
	public int register(String account, String password) {
		return register(SessionCallback.LOGIN_TYPE_ACCOUNT, account, password);
	}

	/** 第三方账号注册；返回 0 为成功 */
	public int register(int loginType, String account, String password) {
		LoginResponse response = send(ACT_REGISTER, newWriter(loginType, account, password));
		lastResult = response != null ? response.message : null;
		// Returns -1 when no reply came back, the same value a LoginResponse holds before any code
		// is read.
		return response != null ? response.code : -1;
	}

	/** 申请新账号；成功时 getLastResult 为新账号 */
	public int request91Id() {
		LoginResponse response = send(ACT_REQUEST_ID, new NetWriter());
		lastResult = response != null ? response.message : null;
		return response != null ? response.code : -1;
	}

	/** 注册后用于登录的会话 */
	public SessionCallback prepareLogin(String account, String password) {
		return new SessionCallback(SessionCallback.LOGIN_TYPE_ACCOUNT, account, password);
	}

	private NetWriter newWriter(int loginType, String account, String password) {
		NetWriter writer = new NetWriter();
		writer.append("LoginType", loginType);
		writer.append("Account", account == null ? "" : account);
		String encrypted = "";
		// Null or empty passwords are not encrypted. If encryption throws, the exception is only
		// printed and an empty Password is still sent.
		if (password != null && password.length() > 0) {
			try {
				encrypted = RequestSigner.encrypt(password);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		writer.append("Password", encrypted);
		// Signature and Time are appended to every login and register request, guest logins
		// included.
		writer.append("Signature", RequestSigner.buildSignature());
		writer.append("Time", RequestSigner.getTimestamp());
		return writer;
	}

	/**
	 * Blocks until the reply is parsed into a LoginResponse, and callers treat a null result as no
	 * reply.
	 */
	private LoginResponse send(int actionId, NetWriter writer) {
		return new NetRequest().pullSync(NetRequest.RequestType.ACT, actionId, writer.url(actionId),
				LoginResponse.class);
	}
}
