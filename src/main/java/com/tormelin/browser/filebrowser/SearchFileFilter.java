/*
 * File filter for the full search: it keeps directories, drops files under a minimum size, then
 * matches the lowercased name against all supported endings or the one chosen type, and against
 * the keyword when one was given. The constructor's indexes pick entries of list_file and
 * search_file_size.
 */
package com.tormelin.browser.filebrowser;

import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.bookshelf.BookFileHelper;
import com.fenlevel.swreader.R;

import java.io.File;
import java.io.FileFilter;

/** 搜索文件档过滤器 */
public class SearchFileFilter implements FileFilter {

	/** 要搜索的文件类型 */
	private String type = null;

	/** 小于此文件大小将被忽略, bytes */
	private long minSize = 0;

	/** 用户输入的搜索文档名 */
	private String keyword = null;

	/** 支持搜索的文档列表与大小 */
	private String[] types = ApplicationInit.appContext.getResources().getStringArray(R.array.list_file);
	private String[] sizes = ApplicationInit.appContext.getResources().getStringArray(R.array.search_file_size);

	/** 
	 * 构造文件查询过滤器.
	 * 
	 * @param typeIndex 要过滤的文件类型在支持文档列表中的索引.
	 * @param sizeIndex 要过滤的文件大小在大小列表中的索引.
	 * @param keyword 用户输入的搜索文档名.
	 */
	public SearchFileFilter(int typeIndex, int sizeIndex, String keyword) {
		// Type index 0 leaves type null, meaning every supported ending.
		if (typeIndex != 0)
			type = types[typeIndex];
		// Size entries must parse as whole byte counts, or Long.valueOf throws; an entry of 0
		// turns the size test off.
		minSize = Long.valueOf(sizes[sizeIndex]);
		// An empty keyword stays null, so the four branches below split only on whether type and
		// keyword are set.
		if (!TextUtils.isEmpty(keyword))
			this.keyword = keyword;
	}

	@Override
	public boolean accept(File file) {
		if (file == null || !file.exists())
			return false;

		String name = file.getName().toLowerCase();

		if (file.isDirectory()) { // 是目录即返回真.

			return true;
		}

		// Files below minSize are dropped here, before any name test.
		if (minSize > 0 && file.length() < minSize) { 
			// 如果是文件，且小于最小文件大小, 则返回假.
			return false;
		}

		if (TextUtils.isEmpty(type) && TextUtils.isEmpty(keyword)) {
			// 没有指定要查询的文件类型 字符串为空， 与默认字符串相同，
			//则返回所有支持的文件类型的文档.
			for (String type : types) {
				if (name.endsWith(type) && file.length() >= minSize) {

					return true;
				}
			}
			return false;
		} else if (TextUtils.isEmpty(type) && !TextUtils.isEmpty(keyword)) {
			// 没有指定文件类型, 但输了要查询的文字, 此时所有类型都要搜索. 则返回
			//所有支持类型文档, 并且文档名中包含了输入的搜索内容.
			for (String type : types) {
				if (name.endsWith(type) && file.length() >= minSize) {
					if (!TextUtils.isEmpty(name) && name.indexOf(keyword.toLowerCase()) >= 0){
						return true;
					}
				}
			}
			return false;
		} else
		// 仅选择了要查询的文件类型
		if (!TextUtils.isEmpty(type) && TextUtils.isEmpty(keyword)) {
			// 没有输入要查询的文字, 仅选择了文件类型.
			if (name.endsWith(type) && file.length() >= minSize) { 
				// 文件名的后缀相同, 则返回真, 否则为假.
				return true;
			}
		} else { 
			// 两者都选择了. 即选择了要搜索的文件类型, 也输入了要搜索的文本内容.
			if (name.endsWith(type) && file.length() >= minSize
					&& !TextUtils.isEmpty(name) 
					&& name.indexOf(keyword.toLowerCase()) >= 0) {
				// 只有文件类型后缀与文件名都中含有搜索的字符串, 且为文件的大小大于要搜索的大小, 则返回真.
				return true;
			}
		}
		return false;
	}

}
