/*
 * Abstract LinearLayout base for style views that declares the two callback types pages implement:
 * one gets clicks inside a module with the pass-through string untouched, the other gets actions
 * to run. Both carry the form style, a link string, the view involved and an extra Bundle.
 */
package com.tormelin.zone.style.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tormelin.netprotocol.NdDataConst;

/**
 * 样式视图的基类，并定义页面点击的两个监听：
 * OnStyleClickListener 收到模块里的点击（链接原样交出），OnStyleActionListener 收到要执行的动作。
 */
public abstract class SuperStyleView extends LinearLayout {

	public interface OnStyleClickListener {
		void onStyleClick(NdDataConst.FormStyle formStyle, String passThrough, View clickView, Bundle bundle);
	}

	public interface OnStyleActionListener {
		void onStyleAction(NdDataConst.FormStyle formStyle, String url, View view, Bundle bundle);
	}

	public SuperStyleView(Context context) {
		super(context);
	}

	public SuperStyleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 显示或隐藏整个视图（签到等模块用它收起所在的外壳） */
	public void setShellViewVisibility(int visibility) {
		// The base version hides or shows only this view itself.
		setVisibility(visibility);
	}
}
