/*
 * Turns web pages into plain chapter text. readHtmlFile reads a saved page, takes its charset from
 * a charset= declaration in the raw bytes, keeps the text from <body on and strips tags with
 * stripHtml. fetchContent downloads a page, picks a charset from gzip handling, the host or a
 * byte-order mark, and hands the text to extractByPatterns. extractByPatterns keeps the first
 * capture group of each regex match and tidies the result with cleanText. Failures are printed and
 * give an empty or partial string rather than an exception.
 */
package com.tormelin.webbook;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class HtmlExtractor
{
	public static String stripHtml(String html)
	{
		String content = "";
		try {
			//去除script标签内容
			String regString ="<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?script[\\s]*?>";
			// Whole script elements, bodies included, are removed before the generic tag strip,
			// which would otherwise leave the script text in the content.
			Pattern pattern = Pattern.compile(regString, Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(html);
			html = matcher.replaceAll("");
			
			// Style elements are removed the same way, so CSS text does not survive as content.
			regString = "<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?style[\\s]*?>";
			pattern = Pattern.compile(regString, Pattern.CASE_INSENSITIVE);
			matcher = pattern.matcher(html);
			html = matcher.replaceAll("");
			
			//保留换行
			html = html.replaceAll("<br>", "\n");
			// Only the exact lowercase forms <br> and <br/> become newlines; forms such as <BR> or
			// <br /> are dropped by the tag strip below without a line break.
			html = html.replaceAll("<br/>", "\n");

			//获取正文
			regString = "<[^>]+>";
			pattern = Pattern.compile(regString, Pattern.CASE_INSENSITIVE);
			matcher = pattern.matcher(html);
			html = matcher.replaceAll("");
			
			// Entities are decoded in this order, so &amp; becomes & before the &lt; and &gt;
			// passes run.
			content = html.replaceAll("&amp;", "&");
			content = content.replaceAll("&lt;", "<");
			content = content.replaceAll("&gt;", ">");
			content = content.replaceAll("&apos;", "'");
			content = content.replaceAll("&quot;", "\"");
			
			// 特殊字符
			content = replaceSpecialChars(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}
	
	public static String extractByPatterns(String html,List<String> patterns)
	{
		String content = "";
		
		try {
			// Group 1 of every match of every non-empty pattern is appended in list order with no
			// separator, so each pattern needs at least one capture group.
			for(String pattern : patterns)
			{
				if (pattern != null && pattern.length() > 0)
				{
					Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
					Matcher m = p.matcher(html);
					while(m.find())
					{
						content += m.group(1);
					}
				}
			}
			
			// If nothing matched, the whole page is cleaned instead, so an empty pattern list
			// still gives text.
			if (TextUtils.isEmpty(content))
			{
				content = html;
			}
			
			return cleanText(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception; it returns whatever was gathered so far, without
		// cleaning.
		return content;
	}
	
	/** 特殊字符：命名实体换成对应的字符 */
	private static String replaceSpecialChars(String content)
	{
		content = content.replaceAll("&ndash;", "\u2013");
		content = content.replaceAll("&mdash;", "\u2014");
		content = content.replaceAll("&lsquo;", "\u2018");
		content = content.replaceAll("&rsquo;", "\u2019");
		content = content.replaceAll("&ldquo;", "\u201c");
		content = content.replaceAll("&rdquo;", "\u201d");
		content = content.replaceAll("&Prime;", "\u2033");
		content = content.replaceAll("&oline;", "\uffe3");		
		content = content.replaceAll("&hellip;", "\u2026");
		content = content.replaceAll("&permil;", "\u2030");
		content = content.replaceAll("&prime;", "\u2032");
		return content;
	}
	
	private static String cleanText(String content)
	{
		// Removes attribute text inside tags and leaves bare tag names: <p class="x"> becomes <p>.
		content = content.replaceAll("\\s+[a-z\\-_A-Z0-9\"']+[^<>]+(?=>)", "");
		// Every remaining open or close tag becomes a newline plus two ideographic spaces, the
		// paragraph indent of the output.
		content = content.replaceAll("</?[a-zA-Z]+[^><]*>", "\n　　");
		
		// Every ASCII space is removed, including spaces between words.
		content = content.replaceAll(" ", "");
		// The collapse passes run twice because one replaceAll does not catch overlapping runs:
		// three newlines become two after the first pass and one after the second.
		content = content.replaceAll("\n\n", "\n");
		content = content.replaceAll("\n　　\n　　", "\n　　");
		content = content.replaceAll("\n\n", "\n");
		content = content.replaceAll("\n　　\n　　", "\n　　");
		content = content.replace("{\n　　", "　　");		
		
		// 特殊字符
		content = content.replaceAll("&nbsp;", "");
		content = replaceSpecialChars(content);
		
		return content;
	}
	
	public static String readHtmlFile(String htmlPath)
	{
		String str = "";
		// GBK is the fallback when no charset= declaration is found.
		String charset = "GBK";
		try {
			InputStream inStream = new FileInputStream(htmlPath);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			boolean charsetret = false;
			
			while ((len = inStream.read(buf)) != -1) 
			{
				if (charsetret == false)
				{
					// Each 1024-byte buffer is decoded with the platform default charset only to
					// search for charset=, and the search stops once a value is taken.
					String data = new String(buf);
					int charsetIndex = data.toLowerCase().indexOf("charset=");
					if (charsetIndex >= 0)
					{
						int valueIndex = charsetIndex + "charset=".length();
						// Skips an opening quote and reads up to the next double quote. For
						// content="text/html; charset=gbk" the value read is gbk.
						if (valueIndex < data.length() && data.charAt(valueIndex) == '"')
						{
							valueIndex++;
						}
						int evalIndex = data.indexOf("\"", valueIndex);
						if (evalIndex > valueIndex)
						{
							charset = data.substring(valueIndex, evalIndex);
							charsetret = true;
						}
					}
				}
				outStream.write(buf, 0, len);
	        }
			
			byte[] data = outStream.toByteArray();
			outStream.close();
			inStream.close();
	         
	        // The whole file is decoded at once; an unknown charset name throws, and the method
	        // returns an empty string.
	        str =  new String(data, charset);
	        int bodyIndex = str.indexOf("<body");
	        if (bodyIndex >= 0)
	        {
	        	str = str.substring(bodyIndex);
	        }
	        str = stripHtml(str);
		} catch (Exception e) {
			e.printStackTrace();
			str = "";
		} catch (OutOfMemoryError e) {
			str = "";
		}
        
		return str;
	}
	
	public static String fetchContent(String urlString,List<String> patterns)
	{
		String content = "";
		
		HttpURLConnection conect = null;
		try {
			String charset = null;
			
			URL url = new URL(urlString);
	        conect = (HttpURLConnection)url.openConnection();
	        conect.setDoOutput(false);
	        conect.setRequestProperty("Content-type", "text/html"); 
	        conect.setRequestProperty("Accept-Charset", "utf-8"); 
	        conect.setRequestProperty("contentType", "utf-8");
	        conect.setConnectTimeout(3000);
	        conect.setReadTimeout(30000);
	        // The Content-Encoding header is kept in charset. gzip selects decompression and is
	        // then cleared; any other value is passed to InputStreamReader as a charset name.
	        charset = conect.getContentEncoding();
	        InputStream in = null;	        
	        	
	        if (conect.getResponseCode() == HttpURLConnection.HTTP_OK)
	        {
	        	if ("gzip".equalsIgnoreCase(charset)) 
	        	{
	        		GZIPInputStream gzin = new GZIPInputStream(conect.getInputStream());
	        		in = gzin;
	        		charset = null;
	        	}	        		
	        	else
	        	{
	        		in = conect.getInputStream();
	        	}
	        		
	        	// Pages from m.baidu.com are always read as UTF-8. Otherwise, when no encoding is
	        	// left, the charset is taken from a byte-order mark.
	        	if (urlString.indexOf("m.baidu.com") > -1)
		        {
	        		charset = "UTF-8";
		        }
	        	else if (TextUtils.isEmpty(charset))
				{
        			in = new BufferedInputStream(in);
        			charset = detectCharset(in);
				}
	       
		        InputStreamReader sreader = new InputStreamReader(in, charset);
		        BufferedReader buffer = new BufferedReader(sreader);
		        StringBuffer bs = new StringBuffer();  
		        String s = null;
		        // readLine drops line breaks, so the lines are joined with no separator before
		        // extraction.
		        while((s=buffer.readLine())!=null){  
		            bs.append(s);  
		        }  
		        
		        content = bs.toString();
		        buffer.close();
		        sreader.close();
		        in.close();			        
	        }	
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conect != null) {
				conect.disconnect();
			}
		}
		
		// Extraction runs even when the request failed; an empty page then gives the result of
		// cleaning an empty string.
		return HtmlExtractor.extractByPatterns(content, patterns);
	}
		
	/**
	 * Reads the first three bytes to look for a byte-order mark: EF BB BF gives UTF-8, FF FE gives
	 * UTF-16, FE FF gives Unicode, and anything else gives gb2312. The stream is rewound only for
	 * gb2312, so a detected mark is consumed and not decoded as text.
	 */
	private static String detectCharset(InputStream in)
	{
		String charset = "gb2312";
		try 
		{
			byte[] buff = new byte[3];  
			in.mark(3);
			in.read(buff);
	        if (buff[0] == -17 && buff[1] == -69 && buff[2] == -65) //UTF-8
	        {	        	
	        	charset = "UTF-8";
	        }	        
	        if (buff[0]==-1 && buff[1]==-2) //UTF-16
	        {
	        	charset = "UTF-16";
	        }
	        if (buff[0]==-2 && buff[1]==-1)//Unicode
	        {
	        	charset = "Unicode";
	        }
	        if ("gb2312".equals(charset))
	        {
	        	in.reset();
	        }
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}	
		catch(IOException e)
		{
			e.printStackTrace();
		}
		return charset;
	}
}
