package com.tormelin.zip;

import com.tormelin.browser.compressfile.IndexedArchive;

/**
 * ZIP access once done by the native libunzip; it is now served in Java by zip4j (through
 * IndexedArchive), names without the UTF-8 flag read as GBK.
 */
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
	public static boolean UnZip(String compressedFile,
			String outputDirectory, String fileName, String pswd) {
		return IndexedArchive.unzipAll(compressedFile, outputDirectory, fileName, pswd).getCode() == 0;
	}

	/** 压缩包中的文件名（ArrayList<String>）；读不出时为 null */
	public static Object getZipEntries(String compressedFile) {
		return new IndexedArchive(compressedFile).getAllFiles();
	}
}
