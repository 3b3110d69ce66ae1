package com.tormelin.bookread.text;

import java.util.ArrayList;

/**
 * Callback pair that signals the start of a list load and delivers its loaded items.
 */
public interface RecommendListCallback {
	void onLoadStart();
	void onLoadComplete(ArrayList<?> data);
}
