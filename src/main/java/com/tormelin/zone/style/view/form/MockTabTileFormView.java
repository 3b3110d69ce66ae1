/*
 * Builds one tile from a Style7 item: a vertical box with an optional icon over a one-line
 * caption, added as this view's content. Subclasses supply only the tile height and icon side. The
 * icon picture is fetched asynchronously through the image loader and set when it arrives. A click
 * passes the icon, caption and item to the shared style-click handler. updateCaption rewrites only
 * the text, so the tile does not have to be rebuilt.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.sensor.ActivityViewConfig.ViewFlags;
import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.R;

/**
 * 按钮条里的一格：图标（Style7.img，可无）在上、文字在下。点击按链接里的用户操作类型处理
 * （MockTabBaseFormView.handleStyleClick），普通链接交给所在页面。
 */
abstract class MockTabTileFormView extends MockTabBaseFormView {

	/**
	 * Set on each bind; updateCaption relies on it and does nothing before the first bind.
	 */
	TextView captionView;
	/**
	 * Always created on bind, even when it is not added to the tile, so the click handler never
	 * receives null.
	 */
	ImageView iconView;

	MockTabTileFormView(Context context) {
		super(context);
	}

	MockTabTileFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 格子高度（dp） */
	abstract int getTileHeight();

	/** 图标边长（dp）；0 不显示图标 */
	abstract int getIconSize();

	@Override
	public <E> void bindData(E data, Bundle bundle) {
		// The base bind runs first, even for data this tile cannot show.
		super.bindData(data, bundle);
		// Any other data type leaves the tile unbuilt and both views unchanged.
		if (!(data instanceof ProtocolData.PortalItem_Style7)) {
			return;
		}
		final ProtocolData.PortalItem_Style7 buttonItem = (ProtocolData.PortalItem_Style7) data;
		LinearLayout tile = new LinearLayout(getContext());
		tile.setOrientation(LinearLayout.VERTICAL);
		tile.setGravity(Gravity.CENTER);
		tile.setBackgroundResource(R.drawable.form_selector);
		// Created before the size check, so the click listener below can capture it in every case.
		iconView = new ImageView(getContext());
		// The icon is added only if all three checks pass; for example, an icon size of 0 gives a
		// caption-only tile.
		if (getIconSize() > 0 && !TextUtils.isEmpty(buttonItem.img) && imageLoader != null) {
			// Converts the dp side to pixels, and the square box uses it for both width and
			// height.
			int size = ClickGuard.dipToPx(getIconSize());
			tile.addView(iconView, new LinearLayout.LayoutParams(size, size));
			// The request is asynchronous; the tile is shown without a picture until this callback
			// runs.
			imageLoader.request(null, buttonItem.img, 0, new INetCommand() {
				public boolean excuteCommand(INetRequest req, INetResponse resp) {
					Drawable d = resp.getBackDrawable();
					// Only a missing drawable is skipped; the success flag is not checked.
					if (d != null) {
						iconView.setImageDrawable(d);
					}
					// Reports the response as handled whether or not a picture came back.
					return true;
				}
			});
		}
		captionView = new TextView(getContext());
		captionView.setGravity(Gravity.CENTER);
		captionView.setSingleLine(true);
		captionView.setEllipsize(TextUtils.TruncateAt.END);
		captionView.setTextSize(15);
		// A colour state list, so the text colour follows the tile's pressed or selected state.
		captionView.setTextColor(getResources().getColorStateList(R.color.uniform_black_red_selector));
		captionView.setText(buttonItem.caption);
		tile.addView(captionView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Applies the page's text styling after the caption is in the tile.
		applyStyle(captionView, ViewFlags.TEXT);
		tile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The third argument is passed as true for every tile.
				handleStyleClick(v, iconView, true, captionView, buttonItem);
			}
		});
		// The width fills the parent, and the height is fixed at the subclass's dp value converted
		// to pixels.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				ClickGuard.dipToPx(getTileHeight()));
		addContentView(tile, params);
	}

	@Override
	public <E> void updateCaption(E data, Bundle bundle) {
		// Ignores other data types, and ignores any call made before bindData has created the
		// caption.
		if (data instanceof ProtocolData.PortalItem_Style7 && captionView != null) {
			captionView.setText(((ProtocolData.PortalItem_Style7) data).caption);
		}
	}
}
