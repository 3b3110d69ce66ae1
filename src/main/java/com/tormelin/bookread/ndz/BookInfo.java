/*
 * Loads NDZ book metadata from a cached BookInfo.xml, found by the book file's base name and byte
 * length. loadBookInfo first pull-parses that file for the scalar fields. It then rescans the same
 * file as plain text and collects each ChapterName element into chapterNames. Callers read those
 * names through 1-based accessors, and every getter returns null or zero until a load has run.
 */
package com.tormelin.bookread.ndz;

import android.util.Xml;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.TextCleaner;
import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class BookInfo{
	private String bookId = null;
	private String bookName = null;
	private String author = null;
	private String updateDate = null;
	private String updateTime = null;
	private int totalChapters = 0;
	private String summary = null;
	
	private String fileName = null;
	private ArrayList<String> chapterNames = new ArrayList<String>();
	private String filePath = null;
	
	public BookInfo(String filePath)
	{
		this.filePath = filePath;
		//为其自动命名一个.xml文件 
		fileName = filePath.substring(filePath.lastIndexOf("/")+1, filePath.lastIndexOf("."));
	}
	
	public boolean loadBookInfo()
	{
		boolean loaded = false;
		
		File f = new File(filePath);
		if (f.exists())
		{
			//Xml文件位于 /temp/NDZ/文件名+文件长度/ 下
			String xmlPath = ChapterPathResolver.getCachePath("/temp/NDZ/" + fileName + f.length() + "/" + "BookInfo.xml");
			try
			{
				Logger.debug("NDZ_Parser Begin........................................");
				FileInputStream fis = new FileInputStream(new File(xmlPath));				
				BufferedInputStream bis = new BufferedInputStream(fis,80960);
				parseXml(bis,chapterNames);
				bis.close();
				fis.close();
				readChapterNames(xmlPath);
			    Logger.debug("NDZ_Parser End........................................");
				// parseXml and readChapterNames catch their own exceptions, so only a missing book
				// file or a failure opening or closing the XML stream yields false.
				loaded = true;
			}
			catch (Exception e)
			{
				Logger.error(e);
			}
		}
		return loaded;
	}
	
	private boolean readChapterNames(String xmlPath)
	{
		boolean success = false;
		BufferedReader reader = null;
		try
		{
			chapterNames.clear();
			reader = new BufferedReader(new FileReader(xmlPath));
			StringBuffer buf = new StringBuffer(4128);
			char[] chars = new char[2056];
			
			final String BEGIN_TAG = "<ChapterName>";
			final String END_TAG = "</ChapterName>";
			int BEGIN_TAGLen = BEGIN_TAG.length();
			int END_TAGLen = END_TAG.length();
			
			int read;
			int beginPos = -1, endPos;
			// Reads 2056-char chunks and pulls out complete ChapterName pairs. beginPos survives
			// between reads, so a pair split over two chunks is still matched.
			while (true)
			{
				read = reader.read(chars);
				if (read == -1)
					break;
				buf.append(chars, 0, read);
				TextCleaner.clean(buf);
				while (true)
				{
					if(beginPos == -1)
					{
						beginPos = buf.indexOf(BEGIN_TAG);
						if(beginPos == -1)
						{
							// With no opening tag found, keep only the last 20 characters once buf
							// passes 200. That is enough to hold a partial 13-character tag that
							// the next chunk completes.
							if(buf.length() > 200)
								buf.delete(0,buf.length() - 20);
							break;
						}
					}
					endPos = buf.indexOf(END_TAG,beginPos);
					if(endPos == -1)
					{
						// An open tag whose close isn't found within 1024 buffered characters ends
						// the scan with false, keeping the names already collected.
						if(buf.length() > 1024)return success;
						else{
							break;
						}
					}
					// For "ab<ChapterName>One</ChapterName>c", beginPos 2 and endPos 18 give
					// "One", and deleting up to 32 leaves "c".
					chapterNames.add(buf.substring(beginPos + BEGIN_TAGLen, endPos));
					buf.delete(0, endPos + END_TAGLen);
					beginPos = -1;
				}
			}
			reader.close();
			return true;
		}
		catch (Exception e)
		{
			Logger.error(e);
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (Exception ignored)
				{
				}
			}
		}
		return success;
	}

	public String getBookId()
	{
		return bookId;
	}

	public String getBookName()
	{
		return bookName;
	}

	public String getAuthor()
	{
		return author;
	}

	public String getUpdateDate()
	{
		return updateDate;
	}

	public String getUpdateTime()
	{
		return updateTime;
	}

	public int getTotalChapters()
	{
		return totalChapters;
	}

	public String getSummary()
	{
		return summary;
	}
	
	/**
	 * Indices are 1-based: with three names, 3 returns the third and 4 returns ""; 0 makes get(-1)
	 * throw.
	 */
	public String getChapterTitle(int chapterIndex)
	{
		if(chapterIndex>chapterNames.size()){
			return "";
		}
		return getChapterByIndex(chapterIndex);
	}
	
	/**
	 * 通过Index 返回Name
	 * Index > 0
	 * NameList 从0开始
	 */
	public String getChapterByIndex(int index)
	{
		if(index>chapterNames.size()){
			return "";
		}
		return chapterNames.get(index-1);
	}
	
	/**
	 * 解析获得xml(书籍资料)
	 */
	private void parseXml(BufferedInputStream is ,ArrayList<String> nameList)
	{ 
		XmlPullParser  parser  =  Xml.newPullParser(); 
		try
		{
			parser.setInput(is, "UTF-8"); 
			String tagName = null;
			int eventType = parser.getEventType();
			parseLoop:while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
				case XmlPullParser.START_DOCUMENT:
				{
					nameList.clear();
				}
				break;

				case XmlPullParser.START_TAG:
				{
					tagName = parser.getName();
					if ("name".equals(tagName))
					{					
						bookName = parser.nextText();
					}
					else if ("author".equals(tagName))
					{
						author = parser.nextText();
					}
					else if ("updatetime".equals(tagName))
					{
						String dateTime = parser.nextText();
						// Characters 0–9 become the date and 11–18 the time, so the text needs at
						// least 19 characters; shorter text throws, and the outer catch ends
						// parsing.
						updateDate = dateTime.substring(0,10);
						updateTime = dateTime.substring(11,19);
					}
					else if ("totalchapter".equals(tagName))
					{
						totalChapters = Integer.parseInt(parser.nextText());
					}
					else if ("summary".equals(tagName))
					{
						summary = parser.nextText();
						// Parsing stops here, so tags after summary, bookid included, keep their
						// previous values.
						break parseLoop;
					}
					else if ("bookid".equals(tagName))					{
						bookId = parser.nextText();
					}
				}
				break;
				}
				eventType = parser.next(); 
			} 			
		}
		catch (Exception e)
		{
			Logger.error(e);
		}
	}
}
