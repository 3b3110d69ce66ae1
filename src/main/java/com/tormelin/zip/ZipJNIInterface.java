package com.tormelin.zip;

import com.tormelin.util.ClickGuard;

public class ZipJNIInterface {
	/**
	 * 解压文件
	 * 
	 * @param compressedFile
	 *            压缩文件路径
	 * @param outputDirectory
	 *            解压到哪里
	 * @param fileName
	 *            解压文件名
	 */
	public static native boolean UnZip(String compressedFile,
			String outputDirectory, String fileName, String pswd);

	public static native Object getZipEntries(String compressedFile);

	static {
		ClickGuard.loadLibrary("unzip");
	}
}
