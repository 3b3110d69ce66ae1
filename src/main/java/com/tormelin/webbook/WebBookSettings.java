/*
 * Keeps web-book settings in the private changdu_webbook preferences file. refreshSiteConfig
 * fetches the site configuration through WebBookApi when none is stored or the last fetch is over
 * a day old, and saves the raw result string with the fetch time. decryptDes and hexToBytes decode
 * a hex DES/CBC ciphertext whose key also serves as the IV. The read and save helpers wrap
 * SharedPreferences with defaults of 0 and the empty string.
 */
package com.tormelin.webbook;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.webbook.pojo.IdData;
import com.tormelin.webbook.pojo.SiteConfigData;
import com.google.gson.Gson;

import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class WebBookSettings 
{
	public static String prefsName="changdu_webbook";
	public static String siteConfigKey="webbook_regret";
	public static String siteConfigTimeKey ="webbook_regret_time";

	public static  void refreshSiteConfig()
	{
		refreshSiteConfig(false);
	}
	
	public static  void refreshSiteConfig(boolean isReload)
	{
		try {
			long oldUpdate = readLong(siteConfigTimeKey);
			long nowTime = System.currentTimeMillis();
			String storedConfig = readString(siteConfigKey);
			
			// Fetches when more than 24 hours (86,400,000 ms) have passed or nothing is stored;
			// with no saved time readLong gives 0, so the first call always fetches.
			if ((nowTime - oldUpdate > 24 * 60 * 60 * 1000) || TextUtils.isEmpty(storedConfig))
			{
				// A reload sends the last fetch time as updatetime; a normal refresh sends 0. The
				// request asks for up to 1000 entries on page 1.
				String result = WebBookApi.requestPage("getsiteconfigdata","1","1000","updatetime=" + (isReload ? oldUpdate : 0));
				SiteConfigData siteConfig = new Gson().fromJson(result, SiteConfigData.class);
				// Only a reply with code 0 is stored and stamps the time. An empty reply parses to
				// null and saves nothing, so the next call tries again.
				if (siteConfig != null && siteConfig.getCode() == 0)
				{
					storedConfig = siteConfig.getResult();
					saveString(siteConfigKey,storedConfig);
					saveLong(siteConfigTimeKey,nowTime);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * The key's UTF-8 bytes serve as both DES key and IV, so the key must be exactly 8 bytes:
	 * DESKeySpec needs at least 8, and init rejects an IV of any other length. The plaintext is
	 * decoded with the platform default charset.
	 */
	public static String decryptDes(String src,String key) throws Exception
	{
		byte[] bytes = hexToBytes(src);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // 创建一个DESKeySpec对象
        DESKeySpec desKey = new DESKeySpec(key.getBytes("UTF-8"));
        // 创建一个密匙工厂
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        // 将DESKeySpec对象转换成SecretKey对象
        SecretKey securekey = keyFactory.generateSecret(desKey);
        IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));  
        cipher.init(Cipher.DECRYPT_MODE, securekey, iv);         
        // 真正开始解密操作
        byte[] res = cipher.doFinal(bytes);
        
        return new String(res);
	}
	
	/**
	 * Each pair of hex digits becomes one byte, so "0aff" gives {10, -1}. An odd trailing digit is
	 * ignored, and a non-hex pair throws NumberFormatException.
	 */
	public static byte[] hexToBytes(String hexString)
	{
		byte[] bytes=new byte[hexString.length()/2];

		for(int i=0;i<bytes.length;i++)
		{
		    bytes[i]=(byte)Integer.parseInt(hexString.substring(2*i,2*i+2),16);
		}
		
		return bytes;
	}
	
	public static List<IdData> loadIdData()
	{
		
		return null;
	}
	
	public static void saveLong(String key, long value)
    {
    	SharedPreferences sharedPreferences = ApplicationInit.appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE); // 私有数据  
        SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器  
        editor.putLong(key, value);  
        // commit writes synchronously and blocks the calling thread until the write finishes.
        editor.commit();
    }
    
    public static long readLong(String key)
    {
		SharedPreferences sharedPreferences =ApplicationInit.appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return sharedPreferences.getLong(key, 0);	
    }
    
    public static void saveString(String key, String value)
    {
    	SharedPreferences sharedPreferences = ApplicationInit.appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE); // 私有数据  
        SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器  
        editor.putString(key, value);  
        editor.commit();  
    }
    
    public static String readString(String key)
    {
		SharedPreferences sharedPreferences =ApplicationInit.appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return sharedPreferences.getString(key,"");	
    }
	
}
