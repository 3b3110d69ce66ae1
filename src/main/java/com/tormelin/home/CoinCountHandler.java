/*
 * Steps the gift-coin label up by one for each message with what 1, and stops host.giftTimer once
 * the next value would pass host.giftCoinTarget.
 */
package com.tormelin.home;

/**
 * 礼券数量刷新
 */
class CoinCountHandler extends android.os.Handler {
	final Changdu host;

	CoinCountHandler(Changdu mainview) {
		host = mainview;
	}

	@Override
	public void handleMessage(android.os.Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case 1:
				// The label must hold a plain integer, or Integer.valueOf throws
				// NumberFormatException. Example: label 7 and target 8 shows 8, and the next
				// message cancels the timer.
				int giftCount = Integer.valueOf(host.giftCoinText.getText().toString());
				if (giftCount + 1 <= host.giftCoinTarget) {
					host.giftCoinText.setText(String.valueOf(giftCount + 1));
				} else {
					host.giftTimer.cancel();
				}
				break;
		}
	}
}
