/*
 * Shows a user avatar from a URL. It first asks the shared StyleDrawableObserver for a drawable
 * already registered for that URL, and only on a miss loads it through the ImageLoader. After a
 * successful load it registers the drawable with the observer, so later views with the same URL
 * can take it from there. Both collaborators come in through setters; without an observer every
 * request loads, and without a loader a miss shows nothing new.
 */
package com.tormelin.zone.style.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.tormelin.common.data.ImageLoader;
import com.tormelin.zone.style.StyleDrawableObserver;
import com.fenlevel.swreader.R;

/**
 * 用户头像：先用页面登记簿里的图片，没有时加载并登记。头像另有点击监听（setOnAvatarClickListener）；
 * 按下时的选中框由 setAvatarSelector 设置，null 为不显示。
 */
public class StyleAvatarView extends ImageView {

	private ImageLoader drawablePullover;
	private StyleDrawableObserver drawableObserver;
	/**
	 * The latest requested URL; the load callback checks it so results for a URL that has since
	 * been replaced are dropped.
	 */
	private String avatarUrl;

	public StyleAvatarView(Context context) {
		this(context, null);
	}

	public StyleAvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_XY);
		setBackgroundResource(R.drawable.avater_bg);
	}

	public void setDrawablePullover(ImageLoader pullover) {
		this.drawablePullover = pullover;
	}

	public void setDrawableObserver(StyleDrawableObserver observer) {
		this.drawableObserver = observer;
	}

	/** 按下时的前景；null 不显示 */
	public void setAvatarSelector(Drawable selector) {
		// setOnClickListener makes a view clickable again, so calling setOnAvatarClickListener
		// after a null selector undoes this.
		if (selector == null) {
			setClickable(false);
		}
	}

	public void setOnAvatarClickListener(View.OnClickListener listener) {
		setOnClickListener(listener);
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(final String url) {
		avatarUrl = url;
		if (TextUtils.isEmpty(url)) {
			setImageDrawable(null);
			return;
		}
		Drawable d = drawableObserver != null ? drawableObserver.getCachedDrawable(url) : null;
		if (d != null) {
			setImageDrawable(d);
			return;
		}
		// On a cache miss with no loader, the previously shown drawable is left in place.
		if (drawablePullover == null) {
			return;
		}
		drawablePullover.pullDrawable(null, url, 0, new ImageLoader.ImageLoadCallback() {
			public void onPulled(int code, Drawable drawable, String name) {
				// Only a successful, non-null result for the URL that is still current is
				// registered and shown, so the observer never holds a drawable from a superseded
				// request.
				if (code == 0 && drawable != null && url.equals(avatarUrl)) {
					if (drawableObserver != null) {
						drawableObserver.putDrawable(url, drawable);
					}
					setImageDrawable(drawable);
				}
			}
		});
	}
}
