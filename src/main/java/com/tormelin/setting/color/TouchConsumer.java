/*
 * Touch listener that returns true for every event, so the view it is attached to swallows all
 * touches; the adapter attaches it to the wifi footer row.
 */
package com.tormelin.setting.color;

import android.view.MotionEvent;
import android.view.View;

class TouchConsumer implements View.OnTouchListener
{
	final TypefaceAdapter adapter;

	TouchConsumer(TypefaceAdapter typefaceAdapter)
	{
		adapter = typefaceAdapter;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return true;
	}
}
