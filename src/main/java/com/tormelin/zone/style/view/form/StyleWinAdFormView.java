/*
 * Shows a WIN_AD portal form as a vertical stack of full-width images, one per Style2 item, and
 * skips every other item type. bindData builds the stack and hands it to the FormView base through
 * addContentView. createAdImage fills each image from the drawable observer's cache, or else pulls
 * it through drawablePullover and stores the pulled image back in the cache under its URL. An
 * image whose item has a non-empty href opens that link through FormActionClickListener when
 * clicked.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tormelin.common.data.ImageLoader;
import com.tormelin.netprotocol.NdDataConst.FormStyle;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.style.view.FormView;

/**
 * 广告模块（WIN_AD）：每个 Style2 条目一张整宽的图片，点击打开条目链接。
 */
public class StyleWinAdFormView extends FormView {

	public StyleWinAdFormView(Context context) {
		super(context);
	}

	public StyleWinAdFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Enum<?> getFormStyle() {
		return FormStyle.WIN_AD;
	}

	@Override
	public <E> void bindData(E data, Bundle bundle) {
		// The base class binds first; data that is not a PortalForm stops here, and this class
		// adds nothing.
		super.bindData(data, bundle);
		if (!(data instanceof ProtocolData.PortalForm)) {
			return;
		}
		ProtocolData.PortalForm form = (ProtocolData.PortalForm) data;
		LinearLayout list = FormItems.vertical(getContext());
		// A null item list still adds an empty container to the form.
		if (form.dataItemList != null) {
			for (ProtocolData.PortalItem_BaseStyle item : form.dataItemList) {
				if (item instanceof ProtocolData.PortalItem_Style2) {
					list.addView(createAdImage((ProtocolData.PortalItem_Style2) item), FormItems.matchWrap());
				}
			}
		}
		addContentView(list, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	/** 一张广告图；图片到后按宽度保持比例 */
	ImageView createAdImage(ProtocolData.PortalItem_Style2 item) {
		final ImageView image = new ImageView(getContext());
		// With adjustViewBounds and FIT_XY the image keeps its drawable's aspect ratio at full
		// width. The 40 dp minimum height keeps some space while nothing has loaded.
		image.setAdjustViewBounds(true);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setMinimumHeight(ClickGuard.dipToPx(40f));
		image.setContentDescription(item.title);
		Drawable cached = drawableObserver != null ? drawableObserver.getCachedDrawable(item.img) : null;
		if (cached != null) {
			image.setImageDrawable(cached);
		} else if (drawablePullover != null && !TextUtils.isEmpty(item.img)) {
			final String url = item.img;
			drawablePullover.pullDrawable(null, url, 0, new ImageLoader.ImageLoadCallback() {
				public void onPulled(int code, Drawable drawable, String name) {
					// Only code 0 with a drawable is used; any other result leaves the image
					// empty. The drawable is cached under the requested URL, so a later bind takes
					// the cached branch above.
					if (code == 0 && drawable != null) {
						if (drawableObserver != null) {
							drawableObserver.putDrawable(url, drawable);
						}
						image.setImageDrawable(drawable);
					}
				}
			});
		}
		if (!TextUtils.isEmpty(item.href)) {
			image.setOnClickListener(new FormActionClickListener(this, item.href));
		}
		return image;
	}
}
