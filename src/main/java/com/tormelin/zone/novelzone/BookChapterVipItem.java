/*
 * Builds a chapter list row in code: the chapter name sits on the left in up to two lines, and the
 * price is aligned to the right. Both are vertically centred, 17 in size, and coloured from the
 * theme's "list_text_color".
 */
package com.tormelin.zone.novelzone;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.sensor.ThemeCacheManager;

public class BookChapterVipItem extends RelativeLayout {

	private Context context;

	private TextView priceView;

	private TextView nameView;

	public BookChapterVipItem(Context context) {
		super(context);
		this.context = context;

		setGravity(Gravity.CENTER_VERTICAL);

		LayoutParams params;
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);

		priceView = new TextView(context);
		priceView.setTextColor(ThemeCacheManager.getColor("list_text_color"));
		priceView.setTextSize(17);
		addView(priceView, params);
		// The name view's LEFT_OF rule refers to this id, so the name stops before the price.
		priceView.setId(8691);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.LEFT_OF, 8691);

		nameView = new TextView(context);
		nameView.setGravity(Gravity.CENTER_VERTICAL);
		nameView.setTextColor(ThemeCacheManager.getColor("list_text_color"));
		nameView.setTextSize(17);
		nameView.setMaxLines(2);
		nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// TextView.setWidth takes pixels, so the name is 270 px wide on every screen density.
		nameView.setWidth(270);
		addView(nameView, params);

	}

	/**
	 * Null is ignored and leaves the earlier text in place; the same holds for the price.
	 */
	public void setChapterName(String text) {
		if (text != null) {
			nameView.setText(text);
		}
	}

	public void setChapterPrice(String text) {
		if (text != null) {
			priceView.setText(text);
		}
	}
}
