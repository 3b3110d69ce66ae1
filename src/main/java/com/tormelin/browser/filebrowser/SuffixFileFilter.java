/*
 * File filter keeping existing directories and files whose name ends with the given suffix, both
 * sides lowercased so "BOOK.TXT" matches ".txt".
 */
package com.tormelin.browser.filebrowser;

import java.io.File;
import java.io.FileFilter;

/** 后缀名文件名查询过滤器 */
public class SuffixFileFilter implements FileFilter
{

	/** 文件名后缀 */
	private String suffix;

	/** 文件过滤器过滤规则.
	 * 
	 * @param suffix 文件名后缀.
	 */
	public SuffixFileFilter(String suffix) 
	{
		this.suffix = suffix;
	}

	@Override
	public boolean accept(File file)
	{
		// Null or missing files are refused before any name test.
		if (file == null || !file.exists()) return false;
		
		String name = file.getName().toLowerCase();
		if (file.isDirectory() || name.endsWith(suffix.toLowerCase()))
		{ // 是目录或是文件名后缀匹配的文件, 则返回真
		    return true;
		}
		else
		{ // 其它文件返回假
		    return false;
		}
	}

}
