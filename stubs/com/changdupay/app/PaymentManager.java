package com.changdupay.app;

/**
 * Stand-in for the payment SDK's account holder (com.changdupay, not available).
 * The app copies the signed-in user's session into userInfo before it opens the recharge screen;
 * the values are only kept here.
 */
public class PaymentManager {
	private static final PaymentManager INSTANCE = new PaymentManager();

	public final UserInfo userInfo = new UserInfo();

	public static PaymentManager getInstance() {
		return INSTANCE;
	}

	public static class UserInfo {
		public String accountName;
		public String sessionId;
		public int balance;
		public int giftBalance;
		public long userId;
	}
}
