package com.tormelin.browser.sort;

import android.content.Context;

import java.text.Collator;
import java.util.Locale;

/**
 * 按名称排序列表项（FileItem 或字符串）：中文按拼音的排序规则，其余不分大小写。
 */
public class ItemNameComparator extends FileComparator<Object> {
	private final Collator collator = Collator.getInstance(Locale.CHINA);

	public ItemNameComparator(Context context) {
	}

	@Override
	public int compare(Object first, Object second) {
		return collator.compare(FileNameComparator.nameOf(first).toLowerCase(),
				FileNameComparator.nameOf(second).toLowerCase());
	}
}
