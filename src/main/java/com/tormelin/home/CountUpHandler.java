/*
 * Counts the coin balance label up toward host.coinTarget. Each message with what 1 adds
 * host.computeStep(coinTarget), and host.balanceTimer is cancelled once the next value would
 * overshoot.
 */
package com.tormelin.home;

/**
 * 货币数量递增刷新
 */
class CountUpHandler extends android.os.Handler {
	final Changdu host;

	CountUpHandler(Changdu mainview) {
		host = mainview;
	}

	@Override
	public void handleMessage(android.os.Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case 1:
				int pendingCount = Integer.valueOf(host.changduCoinText.getText().toString());
				pendingCount = pendingCount + host.computeStep(host.coinTarget);
				// A step that would overshoot is not shown. Example: label 95, step 10 and target
				// 100 stop the timer with 95 displayed.
				if (pendingCount <= host.coinTarget) {
					host.changduCoinText.setText(String.valueOf(pendingCount));
				} else {
					host.balanceTimer.cancel();
				}
				break;
		}
	}
}
