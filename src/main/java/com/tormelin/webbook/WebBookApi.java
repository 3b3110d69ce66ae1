/*
 * Client for one signed request endpoint. Each method builds a query with domain, output=json and
 * source=android, signs the lowercased query with a fixed key appended through Signer, adds the
 * signature as sec, and calls request.ashx on the host returned by NetWriter.replaceUrlHost.
 * requestPage and requestInfo send GET requests with extra query text. postRequest sends a
 * form-encoded UTF-8 body and puts the signed query on the URL. Replies are read as UTF-8 text,
 * and any exception gives an empty string.
 */
package com.tormelin.webbook;

import com.changdupay.crypto.Signer;
import com.tormelin.netprotocol.netreader.NetWriter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebBookApi
{
	/**
	 * Every request passes this value through NetWriter.replaceUrlHost before use.
	 */
	public static String baseUrl= "http://203.0.113.1:8012";
	 
	public static String requestPage(String domain,String pagestart,String pagecount,String query)
	{
		String Url = NetWriter.replaceUrlHost(baseUrl) + "/request.ashx";
		String result = "";
		HttpURLConnection conect = null;
		try {
			// Values are joined without URL encoding, so callers must pass query text that is
			// already URL-safe, such as updatetime=0.
			String params = "domain=" + domain + "&pageindex="+ pagestart +"&pagecount="+ pagecount +"&output=json&source=android&" + query;
			// The signature covers the lowercased parameters plus the key, but the parameters are
			// sent in their original case.
			String sec = new Signer().sign(params.toLowerCase() + "&key=SIGN_KEY_PLACEHOLDER");
			params += "&sec=" + sec;
			URL url = new URL(Url + "?" + params);
	        conect = (HttpURLConnection)url.openConnection();
	        conect.setConnectTimeout(3000);
	        conect.setReadTimeout(30000);
	        conect.setRequestMethod("GET");
	        conect.setDoInput(true);
	        conect.connect();
	        // An error status of 400 or above makes getInputStream throw, which ends in the catch
	        // and returns an empty string.
	        InputStream in = conect.getInputStream();  
	        InputStreamReader sreader = new InputStreamReader(in, "UTF-8");
	        BufferedReader buffer = new BufferedReader(sreader);
	        StringBuffer bs = new StringBuffer();  
	        String s = null;
	        while((s=buffer.readLine())!=null){  
	            // Each line keeps a trailing newline, so a non-empty result always ends in a
	            // newline.
	            bs.append(s).append("\n");  
	        }  
	        result = bs.toString();
	        buffer.close();
	        sreader.close();
	        in.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conect != null) {
				conect.disconnect();
			}
		}
		
		return result;
	}
	
	/**
	 * Works like requestPage, without the paging parameters.
	 */
	public static String requestInfo(String domain,String query)
	{
		String Url = NetWriter.replaceUrlHost(baseUrl) + "/request.ashx";
		String result = "";
		HttpURLConnection conect = null;
		try {
			String params = "domain=" + domain + "&output=json&source=android&" + query;
			String sec = new Signer().sign(params.toLowerCase() + "&key=SIGN_KEY_PLACEHOLDER");
			params += "&sec=" + sec;
			URL url = new URL(Url + "?" + params);
	        conect = (HttpURLConnection)url.openConnection();
	        conect.setConnectTimeout(3000);
	        conect.setReadTimeout(30000);
	        conect.setRequestMethod("GET");
	        conect.setDoInput(true);
	        conect.connect();
	        InputStream in = conect.getInputStream();  
	        InputStreamReader sreader = new InputStreamReader(in, "UTF-8");
	        BufferedReader buffer = new BufferedReader(sreader);
	        StringBuffer bs = new StringBuffer();  
	        String s = null;
	        while((s=buffer.readLine())!=null){  
	            bs.append(s).append("\n");  
	        }  
	        result = bs.toString();
	        buffer.close();
	        sreader.close();
	        in.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conect != null) {
				conect.disconnect();
			}
		}
		
		return result;
	}
	
	public static String postRequest(String domain,String content)
	{
		String Url = NetWriter.replaceUrlHost(baseUrl) + "/request.ashx";
		String result = "";
		
		HttpURLConnection conect = null;
		try {
			// Only domain and the fixed fields are signed; the POST body is not part of the
			// signature.
			String params = "domain=" + domain + "&output=json&source=android";
			String sec = new Signer().sign(params.toLowerCase() + "&key=SIGN_KEY_PLACEHOLDER");
			params += "&sec=" + sec;
			URL url = new URL(Url + "?" + params);
	        conect = (HttpURLConnection)url.openConnection();
	        conect.setConnectTimeout(3000);
	        conect.setReadTimeout(30000);
	        conect.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	        conect.setRequestMethod("POST");
	        conect.setDoInput(true);
	        conect.setDoOutput(true);
	        OutputStream out = conect.getOutputStream();
	        out.write(content.getBytes("UTF-8"));
	        out.close();
	        
	        // Unlike the GET methods, this one checks the status: any status other than 200 gives
	        // an empty string without reading the body.
	        if (HttpURLConnection.HTTP_OK == conect.getResponseCode()) {
		        InputStream in = conect.getInputStream();  
		        InputStreamReader sreader = new InputStreamReader(in, "UTF-8");
		        BufferedReader buffer = new BufferedReader(sreader);
		        StringBuffer bs = new StringBuffer();  
		        String s = null;
		        while((s=buffer.readLine())!=null){  
		            bs.append(s).append("\n");  
		        }  
		        result = bs.toString();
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
		
		return result;
	}

	
}
