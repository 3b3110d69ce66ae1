package com.tormelin.miniserver;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.tormelin.changdulib.util.Logger;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The file transfer HTTP server. It was native (libminiserver); it is now served in Java by
 * NanoHTTPD: GET serves the web page copied from the assets' tmp folder, a POST of a
 * multipart form saves the uploaded files into the document root. The last IP and root folder are
 * kept in static fields.
 */
public class JNIInterface {
	static private String rootDir = null;
	static private final String TMP_DIR_NAME = "tmp";
	
	static private String serverIp;
	
	static public String getServerIp()
	{
		return serverIp;
	}
	
	static public boolean startServer(String workDir, String docRoot, Activity context, int port) {
		int state = 0;
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo != null ? wifiInfo.getIpAddress() : 0;
		// Same byte order as the activity: 0x0501A8C0 gives 192.168.1.5.
		serverIp = (ipAddress & 0xff) + "." + ((ipAddress >> 8) & 0xff) + "."
		                + ((ipAddress >> 16) & 0xff) + "." + ((ipAddress >> 24) & 0xff);
		// When Wi-Fi reports no address, the machine's own network address is used.
		if (ipAddress == 0) {
			serverIp = localAddress();
		}
		
		// rootDir must be set before copyAssets, because folder contents are copied under it.
		rootDir =  new String(workDir + File.separator + TMP_DIR_NAME );
		
		copyAssets(context, workDir + File.separator + TMP_DIR_NAME);
		state = 1;
		// state is always 1 here, so srcPort is passed as the string "1".
		int result = httpStart(workDir, docRoot, serverIp, String.format("%d", state), port);
		// Only a return of 0 counts as started.
		return result == 0 ? true : false;
	}
	
	/** The first non-loopback IPv4 address of this machine, or "0.0.0.0" when there is none. */
	private static String localAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			Logger.e(e);
		}
		return "0.0.0.0";
	}

	/** How many port numbers after the requested one are tried when it is taken. */
	private static final int PORT_TRIES = 20;

	private static UploadServer server;

	public static int getListeningPort() {
		UploadServer s = server;
		return s != null ? s.getListeningPort() : -1;
	}

	/** 1 while an upload is being received, else 0. */
	public static int httpIsUploadfile() {
		UploadServer s = server;
		return s != null && s.uploads > 0 ? 1 : 0;
	}

	/** Stops the server; isStop is true when the user confirmed stopping during an upload. */
	public static synchronized void httpStop(boolean isStop) {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/**
	 * Starts the server on ipStr, at port startPort or the next free one after it. WorkDir holds the
	 * web page (its tmp folder), uploads go to docRoot. Returns 0 when started, -1 otherwise.
	 */
	private static synchronized int httpStart(String WorkDir, String docRoot, String ipStr, String srcPort, int startPort) {
		httpStop(false);
		for (int port = startPort; port < startPort + PORT_TRIES; port++) {
			UploadServer s = new UploadServer(ipStr, port, new File(WorkDir, TMP_DIR_NAME), new File(docRoot));
			try {
				s.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
				server = s;
				return 0;
			} catch (Exception e) {
				Logger.e(e);
			}
		}
		return -1;
	}

	/** Serves the page folder and takes multipart uploads into the document root. */
	private static class UploadServer extends NanoHTTPD {
		private final File pageDir;
		private final File docRoot;
		volatile int uploads;

		UploadServer(String host, int port, File pageDir, File docRoot) {
			super(host, port);
			this.pageDir = pageDir;
			this.docRoot = docRoot;
		}

		@Override
		public Response serve(IHTTPSession session) {
			if (Method.POST.equals(session.getMethod())) {
				String message = receive(session);
				Response response = newFixedLengthResponse(Response.Status.REDIRECT_SEE_OTHER, MIME_PLAINTEXT, message);
				response.addHeader("Location", "/");
				return response;
			}
			String uri = session.getUri();
			if (uri == null || uri.equals("/") || uri.length() == 0) {
				uri = "/index.html";
			}
			File file = new File(pageDir, uri);
			try {
				if (!file.getCanonicalPath().startsWith(pageDir.getCanonicalPath()) || !file.isFile()) {
					return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
				}
				return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()),
						new FileInputStream(file), file.length());
			} catch (Exception e) {
				Logger.e(e);
				return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "Error");
			}
		}

		/** Saves the files of a multipart form into docRoot; returns a short report. */
		private String receive(IHTTPSession session) {
			synchronized (this) {
				uploads++;
			}
			int saved = 0;
			try {
				// Browsers send the file names as UTF-8 without saying so in the content type.
				String type = session.getHeaders().get("content-type");
				if (type != null && type.indexOf("charset") < 0) {
					session.getHeaders().put("content-type", type + "; charset=UTF-8");
				}
				Map<String, String> files = new HashMap<String, String>();
				session.parseBody(files);
				docRoot.mkdirs();
				for (Map.Entry<String, List<String>> param : session.getParameters().entrySet()) {
					List<String> names = param.getValue();
					for (int i = 0; i < names.size(); i++) {
						String temp = files.get(i == 0 ? param.getKey() : param.getKey() + (i + 1));
						if (temp != null && saveUpload(new File(temp), names.get(i))) {
							saved++;
						}
					}
				}
			} catch (Exception e) {
				Logger.e(e);
			} finally {
				synchronized (this) {
					uploads--;
				}
			}
			return "saved " + saved;
		}

		/** Copies an uploaded file into docRoot under its own name, numbered when the name is taken. */
		private boolean saveUpload(File temp, String fileName) throws Exception {
			String name = fileName == null ? "" : fileName.replace('\\', '/');
			name = name.substring(name.lastIndexOf('/') + 1).trim();
			if (name.length() == 0 || name.equals(".") || name.equals("..")) {
				return false;
			}
			File target = new File(docRoot, name);
			int dot = name.lastIndexOf('.');
			for (int n = 1; !target.createNewFile(); n++) {
				target = new File(docRoot, dot > 0 ? name.substring(0, dot) + "(" + n + ")" + name.substring(dot)
						: name + "(" + n + ")");
			}
			writeStream(target.getAbsolutePath(), new FileInputStream(temp));
			return true;
		}
	}
	  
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
		 // Existing files are never overwritten. A failed copy is logged and its partial file is
		 // removed, and the result is always true.
		 File filePathFile = new File(filePath);
		 
		 if (filePathFile == null || !filePathFile.exists()) {
			try {
				writeStream(filePath, context.getAssets().open(assetPath));
			} catch (Exception e) {
				Logger.e(e);
				filePathFile.delete();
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
