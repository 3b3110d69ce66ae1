/*
 * Shows the user's gift balance in one text view, first from the session (0 when there is none)
 * and then, for logged-in users, from an asynchronous user-info request whose result replaces it.
 * The request is kept in a field so onDestroy can release it.
 */
package com.tormelin.bookshelf.usergrade;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.common.net.NetCallback;
import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.sensor.SkinManager;
import com.tormelin.zone.sessionmanage.SessionCallback;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.fenlevel.swreader.R;

/**
 * 礼券：显示当前礼券余额（先显示会话中的值，再以用户信息 30010 的结果更新）
 */
public class GiftMoneyDetailsActivity extends BaseActivity {
	private static final int ACT_USER_INFO = 30010;

	private TextView balanceText;
	private NetRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = UserPageLayout.create(this, R.string.gift_money_title);
		balanceText = new TextView(this);
		balanceText.setId(R.id.et_giftmoney);
		balanceText.setTextSize(18);
		UserPageLayout.getContent(root).addView(balanceText);
		setContentView(root);
		SkinManager.getInstance().applySkin(this, false);

		SessionCallback session = SessionManager.getSession();
		// Shown before any network call so the page starts with a value, which stays if the
		// request fails.
		showBalance(session != null ? session.getGiftBalance() : 0);

		if (SessionManager.isLoggedIn()) {
			request = new NetRequest();
			request.pull(NetRequest.RequestType.ACT, ACT_USER_INFO, new NetWriter().url(ACT_USER_INFO),
					ProtocolData.GetUserInfoResponse.class, null, null,
					new NetCallback<ProtocolData.GetUserInfoResponse>() {
						@Override
						public void onPulled(int actionId, ProtocolData.GetUserInfoResponse result,
								NetRequest.PullTag tag) {
							// Only a result state of 10000 updates the text; other states and
							// errors leave the session value showing.
							if (result != null && result.resultState == 10000) {
								showBalance(result.giftMoney);
							}
						}

						@Override
						public void onError(int actionId, int errorCode, NetRequest.PullTag tag) {
						}
					}, false);
		}
	}

	private void showBalance(int giftMoney) {
		balanceText.setText(getString(R.string.gift_money_balance, giftMoney));
	}

	@Override
	protected void onDestroy() {
		// request stays null for logged-out users, hence the check.
		if (request != null) {
			request.release();
		}
		super.onDestroy();
	}
}
