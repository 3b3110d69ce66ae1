package com.tormelin.miniserver;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Java side of the native HTTP server. The last IP and root folder are kept in static fields.
 */
public class JNIInterface {
	static private String rootDir = null;
	static private final String TMP_DIR_NAME = "tmp";
	
	static private String serverIp;
	
	static public String getServerIp()
	{
		return serverIp;
	}
	
	static public boolean startServer(String workDir, String docRoot, Activity context, int size) {
		int state = 0;
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		// Same byte order as the activity: 0x0501A8C0 gives 192.168.1.5.
		serverIp = (ipAddress & 0xff) + "." + ((ipAddress >> 8) & 0xff) + "."
		                + ((ipAddress >> 16) & 0xff) + "." + ((ipAddress >> 24) & 0xff);
		
		// rootDir must be set before copyAssets, because folder contents are copied under it.
		rootDir =  new String(workDir + File.separator + TMP_DIR_NAME );
		
		copyAssets(context, workDir + File.separator + TMP_DIR_NAME);
		state = 1;
		// state is always 1 here, so srcPort is passed as the string "1".
		int param = httpStart(workDir, docRoot, serverIp, String.format("%d", state), size);
		// Only a return of 0 counts as started.
		return param == 0 ? true : false;
	}
	
	public static native int getListeningPort();
	
	public static native int httpIsUploadfile();
	
	public static native void httpStop(boolean isStop);
	
	private static native int httpStart(String WorkDir, String docRoot, String ipStr, String srcPort, int rsize);
	  
	private static boolean makeDirs(String filePath) {
        File   folder   =   new   File(filePath);
        // Returns true only when the folder was newly created. An existing folder gives false.
        return (!folder.exists() && folder.mkdirs());
    }
	/**
	 * 将assets文件夹下的tmp文件夹下的文件拷贝到手机里对应的文件夹结构中
	 */
	public static void copyAssets(Context context, String workDir) {
		// Copies one level of nesting. Entries without a dot are treated as folders, and only
		// their direct children are copied. Top-level files go to workDir and folder contents go
		// under rootDir. Any exception ends the copy silently.
		AssetManager assetManager = context.getAssets();
		String[] files = null;//文件名数组
		try {
			files = assetManager.list(TMP_DIR_NAME);//获得一级文件名数组
			
			if (files == null) {
				return;
			}
			
			for(int i = 0, len = assetManager.list(TMP_DIR_NAME).length; i < len; i++) {
				String name = files[i];
				if (name.indexOf(".") == -1) {//文件夹
					makeDirs(rootDir + File.separator + name);
					String secondDir = TMP_DIR_NAME + File.separator + name;
					String[] secondFiles = assetManager.list(secondDir);
					if (secondFiles.length <= 0) {
						continue;
					}
					
					for(int j = 0; j < secondFiles.length; j ++) {
						String secondName = secondFiles[j];
						copyAssetFile(context, secondDir + File.separator + secondName, rootDir + File.separator + name + File.separator + secondName);
					}
				} else {//文件
					copyAssetFile(context, TMP_DIR_NAME + File.separator + name, workDir + File.separator + name);
				}
			}
		} catch (Exception e) {
			//查到异常则直接结束方法执行。
		}
	}


	/**
	 * 拷贝文件
	 * @param assetPath	assets下的文件路径
	 * @param filePath	目标路径
	 */
	private static boolean copyAssetFile(Context context, String assetPath, String filePath) {
		 // Existing files are never overwritten. Copy failures are swallowed, and the result is
		 // always true.
		 File filePathFile = new File(filePath);
		 
		 if (filePathFile == null || !filePathFile.exists()) {
			try {
				writeStream(filePath, context.getAssets().open(assetPath));
			} catch (Exception e) {
			}
		 }
	
		 return true;
	}
	
	/**
	 * Copies in 1024-byte chunks. The source stream is closed even when writing fails.
	 */
	private static void writeStream(String filePath, InputStream sourceStream) throws Exception {
		OutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(filePath);
			
			byte[] buffer = new byte[1024];
			int readLength = 0;
			while( (readLength = sourceStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, readLength);
			}
		} finally {
			if (sourceStream != null) {
				sourceStream.close();
			}
			
			if (outputStream != null) {
				outputStream.flush();
				outputStream.close();
			}
		}
	}
	
	
}
