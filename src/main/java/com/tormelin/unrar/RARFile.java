/*
 * Lists and extracts file entries of a RAR archive through junrar, behind one cached instance per
 * archive path. getInstance replaces the instance and empties the shared entry list when the path
 * changes. getArchivedFiles fills that list on first use, and extractFile reopens the archive to
 * copy one entry out. Both take names from nameOf with charset gbk, so a name returned by
 * getArchivedFiles matches in extractFile.
 */
package com.tormelin.unrar;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;
import com.tormelin.changdulib.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class RARFile {
	
	// The unrar library is served by junrar (pure Java, RAR4 and older; no RAR5), so no native
	// library is loaded.
	private static RARFile rarFile = null;
	private static String rarFilePath;
	public static RARFile getInstance(String path) throws FileNotFoundException {
        // A new instance is made on the first call, after the stored path was cleared, or for a
        // different path; asking again for the same path returns the cached instance and keeps its
        // loaded list.
        if (rarFile == null || rarFilePath == null|| !rarFilePath.equals(path)) {
        	rarFile = null;
        	rarFile = new RARFile(path);
        	filelist.clear();
        }
        return rarFile;
    }
        
    public RARFile(String rarFilePath) throws FileNotFoundException {
        // The path is stored in the static field before the existence check, so it changes even
        // when the constructor then throws.
        RARFile.rarFilePath = rarFilePath;
        if (!new File(rarFilePath).exists())
            throw new FileNotFoundException("Could not find " + rarFilePath);        
    }

	
	/**
	 * Entries of the current archive, shared by all instances; getInstance is the only place that
	 * clears it.
	 */
	private static ArrayList<RarEntry> filelist = new ArrayList<RarEntry>();

	public ArrayList<String> getArchivedFiles() {
		// An archive with no file entries, or one that failed to open, leaves the list empty, so
		// it is read again on every call.
		if (filelist.size() < 1) {
			loadList(rarFilePath, "gbk");
		}
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < RARFile.filelist.size(); i++) {
			list.add(RARFile.filelist.get(i).getName());
		}
		return list;

	}
	
	//回调
	private void addFile(String name, long time) {
			filelist.add(new RarEntry(name, time));
	}
	
	public boolean extractFile(String srcfilename, String desfilename) {
		return extraFile(rarFilePath, srcfilename, desfilename, "gbk");
	}
	
	/** Writes the entry srcfilename of the archive to desfilename. */
	private boolean extraFile(String srcfilepath, String srcfilename, String desfilename, String charset) {
		Archive archive = null;
		try {
			archive = new Archive(new File(srcfilepath));
			for (FileHeader header : archive.getFileHeaders()) {
				// Directory entries are skipped; the first file whose decoded name equals
				// srcfilename is written, and true comes back only after the stream has also
				// closed without error.
				if (!header.isDirectory() && srcfilename.equals(nameOf(header, charset))) {
					OutputStream out = new FileOutputStream(desfilename);
					try {
						archive.extractFile(header, out);
					} finally {
						out.close();
					}
					return true;
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			close(archive);
		}
		return false;
	}

	/** Reports every file entry of the archive to addFile. */
	private boolean loadList(String rarfilename, String charset) {
		Archive archive = null;
		try {
			archive = new Archive(new File(rarfilename));
			for (FileHeader header : archive.getFileHeaders()) {
				if (!header.isDirectory()) {
					addFile(nameOf(header, charset),
							header.getMTime() != null ? header.getMTime().getTime() : 0L);
				}
			}
			return true;
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			close(archive);
		}
		return false;
	}

	/** Unicode names as stored; other names decoded with charset. */
	private static String nameOf(FileHeader header, String charset) {
		// A Unicode name is used only when present and non-empty; otherwise the raw name bytes are
		// decoded with charset, and if that throws, junrar's own string form is returned.
		if (header.isUnicode() && header.getFileNameW() != null && header.getFileNameW().length() > 0) {
			return header.getFileNameW();
		}
		try {
			return new String(header.getFileNameByteArray(), charset);
		} catch (Exception e) {
			return header.getFileNameString();
		}
	}

	private static void close(Archive archive) {
		if (archive != null) {
			try {
				archive.close();
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}

}
