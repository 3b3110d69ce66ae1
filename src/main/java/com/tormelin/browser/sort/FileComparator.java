package com.tormelin.browser.sort;

import java.util.Comparator;

/**
 * 文件排序器的基类。用完后调用 release 放掉排序时缓存的数据。
 */
public abstract class FileComparator<T> implements Comparator<T> {

	/** 放掉缓存的数据；默认没有 */
	public void release() {
	}
}
