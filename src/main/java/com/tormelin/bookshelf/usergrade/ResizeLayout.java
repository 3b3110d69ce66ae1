/*
 * A LinearLayout subclass with no added behaviour; its two constructors allow creation in code or
 * from XML.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 私信页底部的输入栏容器（软键盘弹出时随窗口调整大小）
 */
public class ResizeLayout extends LinearLayout {

	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
