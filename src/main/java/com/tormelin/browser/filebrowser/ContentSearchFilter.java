/*
 * Name-search file filter: it keeps every existing directory and any file whose lowercased name
 * ends with a supported list_file ending and contains the search text, ignoring case.
 */
package com.tormelin.browser.filebrowser;

import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.bookshelf.BookFileHelper;
import com.fenlevel.swreader.R;

import java.io.File;
import java.io.FileFilter;

/**
 * 按搜索内容过滤, 只接受目录以及支持类型中文件名包含搜索内容的文件
 * */
public class ContentSearchFilter implements FileFilter {

	/** 搜索内容 */
	private String content;

	/** 搜索的文件类型 */
	private String[] listFileTypes = 
		ApplicationInit.appContext.getResources().getStringArray(R.array.list_file);
	
	/** 
	 * 构造文件名过滤器
	 * @param content 搜索内容
	 */
	public ContentSearchFilter(String content) {
		// Empty or null text is refused here, so accept never has to guard content.
		if (TextUtils.isEmpty(content))
			throw new IllegalArgumentException("the 'content' is null or empty");
		this.content = content;
	}

	@Override
	public boolean accept(File file) {
		if (file == null || !file.exists())
			return false;

		String name = file.getName().toLowerCase();

		if (file.isDirectory()) { // 是目录,则返回真
			return true;
		}
		for (String type : listFileTypes) {
			if (name.endsWith(type)) {
				// Example: content "Tale" accepts "My_Tale.txt" when ".txt" is listed, since both
				// sides are lowercased.
				if (!TextUtils.isEmpty(name) && name.indexOf(content.toLowerCase()) >= 0)
					return true;
			}
		}
		return false;
	}

	

}
