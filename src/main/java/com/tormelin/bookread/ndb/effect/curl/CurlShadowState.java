/*
 * Holds the two shadow bitmaps that the page-curl effect paints with. init decodes them from
 * drawable resources, so it must run before the getters return non-null. The clip rectangle is the
 * parent's with its top forced to zero.
 */
package com.tormelin.bookread.ndb.effect.curl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.tormelin.bookread.ndb.effect.EffectFrame;
import com.fenlevel.swreader.R;

public class CurlShadowState extends EffectFrame {
	// Member variables
	private Bitmap pageShadow; // 阴影图片
	private Bitmap edgeShadow;

	public Bitmap getPageShadow() {
		return pageShadow;
	}

	public Bitmap getEdgeShadow() {
		return edgeShadow;
	}

	@Override
	public Rect computeClipRect() {
		Rect rect = super.computeClipRect();
		// Stretches the clip up to the top of the view, whatever top the parent computed.
		rect.top = 0;
		return rect;
	}

	@Override
	public void init(Context context) {
		pageShadow = BitmapFactory.decodeResource(context.getResources(), R.drawable.page_arc_shadow_4);
		edgeShadow = BitmapFactory.decodeResource(context.getResources(), R.drawable.edge_shadow_3);
	}
}
