/*
 * A ViewPager subclass whose one addition lets callers raise how many neighbour pages stay built
 * and, in the same call, switch off edge damping.
 */
package com.tormelin.zone.style.view;

import android.content.Context;
import android.util.AttributeSet;

import changdu.android.support.v4.view.ViewPager;

/**
 * 书城各标签页的翻页容器。setStyleViewPagerCompat(1) 时相邻页各预留一页，页边不显示回弹。
 */
public class StyleViewPager extends ViewPager {

	public StyleViewPager(Context context) {
		super(context);
	}

	public StyleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 预留的相邻页数；大于 0 时同时关闭页边回弹 */
	public void setStyleViewPagerCompat(int offscreenLimit) {
		// A limit of zero or below changes nothing, so the pager keeps its current limit and
		// damping.
		if (offscreenLimit > 0) {
			setOffscreenPageLimit(offscreenLimit);
			setDampingSupport(false);
		}
	}
}
