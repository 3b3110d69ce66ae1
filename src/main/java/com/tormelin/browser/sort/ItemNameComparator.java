package com.tormelin.browser.sort;

import android.content.Context;

/**
 * 按名称排序列表项（FileItem 或字符串），与 FileNameComparator 同序：名称不分大小写，
 * 压缩包的条目列表和从历史重开时的顺序因此一致。
 */
public class ItemNameComparator extends FileNameComparator {

	public ItemNameComparator(Context context) {
	}
}
