/*
 * Mutable holder of a task's outcome code and message, with no checks on either value.
 */
package com.tormelin.zone.sessionmanage.login;

/**
 * 登录、注册、取号任务的结果：action 1 成功，2 失败，3 未完成；message 为提示或取到的账号。
 */
public class LoginResult {

	private int action;
	private String message;

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
