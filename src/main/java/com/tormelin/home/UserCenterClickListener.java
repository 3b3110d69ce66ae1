/*
 * Handles clicks in the user-center area of Changdu. Several view ids map to each action: sign-in,
 * recharge, profile edit, coin balance and gift-coin details. Every branch first asks ClickGuard,
 * keyed on the clicked view's hashCode, whether the click may go ahead, so rapid repeats are
 * dropped. Actions that need an account open UserLoginActivity with request code 1100 when there
 * is no session. Results of activities started for a result come back to the host's
 * onActivityResult.
 */
package com.tormelin.home;

import com.fenlevel.swreader.R;

/**
 * 用户中心点击事件
 */
class UserCenterClickListener implements android.view.View.OnClickListener {
	final Changdu host;

	UserCenterClickListener(Changdu mainview) {
		host = mainview;
	}

	@Override
	public void onClick(android.view.View v) {
		switch (v.getId()) {
			case R.id.rl_sign_area:
			case R.id.sign_button:
			case R.id.sign_tx: {
				if (com.tormelin.util.ClickGuard.isClickAllowed(v.hashCode(), 1000)) {
					// Without a session the login screen opens instead; host.signIn runs only with
					// a live session.
					if (!com.tormelin.zone.sessionmanage.SessionManager.hasSession()) {
						android.content.Intent loginIntent = new android.content.Intent(
								host,
								com.tormelin.zone.sessionmanage.UserLoginActivity.class);
						host.startActivityForResult(loginIntent, 1100);
					} else {
						host.signIn();
					}
				}
			}
			break;
			case R.id.rl_charge_area:
			case R.id.recharge_button:
			case R.id.recharge_tx: {
				if (com.tormelin.util.ClickGuard.isClickAllowed(v.hashCode(), 1000)) {
					com.tormelin.zone.ndaction.NdActionDispatcher.getInstance(host).openRecharge();
				}
			}
			break;
			case R.id.name:
			case R.id.avatar:
			case R.id.tv_name_tip: {
				if (com.tormelin.util.ClickGuard.isClickAllowed(v.hashCode(), 1000)) {
					// Editing needs both a session and host.isLoggedIn; if either is missing, the
					// click opens login instead.
					if (com.tormelin.zone.sessionmanage.SessionManager.hasSession() && host.isLoggedIn) {
						android.content.Intent editIntent = new android.content.Intent(
								host,
								com.tormelin.bookshelf.usergrade.UserEditActivity.class);
						// The avatar travels as full-quality JPEG bytes under img; with no bitmap,
						// that extra is simply absent.
						if (host.avatarBitmap != null) {
							java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
							host.avatarBitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, baos);
							editIntent.putExtra("img", baos.toByteArray());
						}
						// The session's profile and balance fields are copied into extras, so the
						// edit screen opens with the current values.
						com.tormelin.zone.sessionmanage.SessionCallback cb = com.tormelin.zone.sessionmanage.SessionManager
								.getSession();
						editIntent.putExtra("name", cb.getNickName());
						editIntent.putExtra("gender", cb.getGender());
						editIntent.putExtra("account", cb.getAccount());
						editIntent.putExtra("money", cb.getBalance());
						editIntent.putExtra("giftMoney", cb.getGiftBalance());
						editIntent.putExtra("vipscore", cb.getVipScore());
						editIntent.putExtra("viplv", cb.getVipLevel());
						editIntent.putExtra("infoUrl", cb.getInfoUrl());
						editIntent.putExtra("eMail", cb.getEmail());
						editIntent.putExtra("isAutoAccount ", cb.isAutoAccount());
						editIntent.putExtra("explv", cb.getExpLevel());
						editIntent.putExtra("userImg", cb.getHeadUrl());
						// Request code 9 lets the host tell the edit result apart from the login
						// result 1100.
						host.startActivityForResult(editIntent, 9);
					} else {
						android.content.Intent loginIntent = new android.content.Intent(
								host,
								com.tormelin.zone.sessionmanage.UserLoginActivity.class);
						host.startActivityForResult(loginIntent, 1100);
					}
				}
			}
			break;
			// The coin amount and its label open the same recharge screen as the recharge area.
			case R.id.changdu_coin:
			case R.id.changdu_coin_textview: {
				// 长读币
				if (com.tormelin.util.ClickGuard.isClickAllowed(v.hashCode(), 1000)) {
					com.tormelin.zone.ndaction.NdActionDispatcher.getInstance(host).openRecharge();
				}
			}
			break;
			case R.id.gift_coin: {
				// 礼券
				if (com.tormelin.util.ClickGuard.isClickAllowed(v.hashCode(), 1000)) {
					android.content.Intent detailIntent = new android.content.Intent(
							host,
							com.tormelin.bookshelf.usergrade.GiftMoneyDetailsActivity.class);
					// Gift-coin details need no session check and are started without asking for a
					// result.
					host.startActivity(detailIntent);
				}
			}
			break;
		}
	}
}
