/*
 * Builds a full-screen dimmed overlay that shows one PandaAdvInfo entry: the image file at
 * info.img when it decodes, otherwise a centered text view, plus a × close button in the top-right
 * corner. show clears the view, fills it and attaches it to the given root. close detaches it and
 * fires the close callback at most once per show, because the callback reference is cleared before
 * it is called.
 */
package com.tormelin.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.netprotocol.ProtocolData;

/**
 * 首页广告浮层：显示一条广告（本地图片或标题文字），点击进入广告地址，点关闭按钮移除。
 * 广告内容只取自应答中的广告信息，不连接广告平台。
 */
public class PandaAdvView extends FrameLayout {

	/** 广告浮层关闭回调 */
	public interface GuideCallback {
		void onClose();
	}

	/** 广告点击回调 */
	public interface AdvClickCallback {
		void onAdvClick(String href);
	}

	private GuideCallback closeCallback;

	public PandaAdvView(Context context) {
		super(context);
		// The alpha byte A5 makes the black backdrop partly transparent, and setClickable(true)
		// lets the overlay take touches so they do not reach views beneath it.
		setBackgroundColor(0xA5000000);
		setClickable(true);
	}

	/**
	 * 在root上显示广告
	 * @return 是否已显示
	 */
	public boolean show(ViewGroup root, ProtocolData.PandaAdvInfo info, AdvClickCallback clickCallback,
			GuideCallback closeCallback) {
		if (root == null || info == null) {
			return false;
		}
		this.closeCallback = closeCallback;
		// Clearing old children first keeps a second show on the same instance from stacking
		// content.
		removeAllViews();

		View content = createContent(info);
		content.setOnTouchListener(new PandaAdvClickListener(this, clickCallback, info));
		LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		addView(content, contentParams);

		TextView close = new TextView(getContext());
		close.setText("\u00d7");
		close.setTextSize(24);
		close.setTextColor(Color.WHITE);
		close.setPadding(24, 12, 24, 12);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT));

		root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return true;
	}

	private View createContent(ProtocolData.PandaAdvInfo info) {
		// createFromPath returns null when the file is missing or cannot be decoded, which falls
		// through to the text view.
		Drawable image = TextUtils.isEmpty(info.img) ? null : Drawable.createFromPath(info.img);
		if (image != null) {
			ImageView imageView = new ImageView(getContext());
			imageView.setImageDrawable(image);
			imageView.setAdjustViewBounds(true);
			return imageView;
		}
		TextView text = new TextView(getContext());
		// With an empty title, the link itself is shown as the text.
		text.setText(TextUtils.isEmpty(info.title) ? info.href : info.title);
		text.setTextColor(Color.WHITE);
		text.setTextSize(18);
		text.setGravity(Gravity.CENTER);
		text.setPadding(32, 32, 32, 32);
		return text;
	}

	/**
	 * 移除浮层并通知关闭
	 */
	public void close() {
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			parent.removeView(this);
		}
		if (closeCallback != null) {
			GuideCallback callback = closeCallback;
			closeCallback = null;
			callback.onClose();
		}
	}
}
