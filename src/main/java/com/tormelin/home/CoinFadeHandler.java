/*
 * Fades out the floating add-number label and lifts it. Each message lowers host.addNumAlphaMax
 * and bumps host.addNumAlpha. Once the alpha reaches zero, it stops host.addNumTimer, refreshes
 * the user info and hides the label.
 */
package com.tormelin.home;

/**
 * 礼券渐减处理
 */
class CoinFadeHandler extends android.os.Handler {
	final Changdu host;

	CoinFadeHandler(Changdu mainview) {
		host = mainview;
	}

	@Override
	public void handleMessage(android.os.Message msg) {
		super.handleMessage(msg);
		// The fade speeds up below 150, and it runs for every message, before the what check.
		// Example starting at 160: 155, 150, 145, then 137, 129.
		if (host.addNumAlphaMax >= 150) {
			host.addNumAlphaMax -= 5;
		} else {
			host.addNumAlphaMax -= 8;
		}
		host.addNumAlpha++;
		switch (msg.what) {
			case 1:
				if (host.addNumAlphaMax > 0) {
					host.addNumText.setTextColor(android.graphics.Color.argb(
							host.addNumAlphaMax,
							254,
							46,
							0));
					// Bottom padding grows by one every second message (addNumAlpha 2 gives 1, 4
					// gives 2), so the text moves at half the tick rate.
					if (host.addNumAlpha % 2 == 0) {
						host.addNumText.setPadding(0, 0, 0,
								host.addNumAlpha / 2);
					}
				} else {
					host.addNumTimer.cancel();
					host.refreshUserInfo();
					host.addNumText.setVisibility(android.view.View.GONE);
				}
				break;
		}
	}
}
