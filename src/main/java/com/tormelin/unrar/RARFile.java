package com.tormelin.unrar;

import com.tormelin.util.ClickGuard;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class RARFile {
	
	static{

        ClickGuard.loadLibrary("unrar");
	}	
	private static RARFile rarFile = null;
	private static String rarFilePath;
	/**
	 * Returns the cached instance while the path is unchanged. A new path replaces the instance
	 * and clears the shared entry list, so entries from the previous archive never leak into the
	 * next one.
	 */
	public static RARFile getInstance(String path) throws FileNotFoundException {
        if (rarFile == null || rarFilePath == null|| !rarFilePath.equals(path)) {
        	rarFile = null;
        	rarFile = new RARFile(path);
        	filelist.clear();
        }
        return rarFile;
    }
        
    public RARFile(String rarFilePath) throws FileNotFoundException {
        RARFile.rarFilePath = rarFilePath;
        if (!new File(rarFilePath).exists())
            throw new FileNotFoundException("Could not find " + rarFilePath);        
    }

	
	private static ArrayList<RarEntry> filelist = new ArrayList<RarEntry>();

	public ArrayList<String> getArchivedFiles() {
		// The native list is loaded only while the list is empty, so an archive with no entries
		// calls loadList again on every request.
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
			// Entries pile up in the static list, which is cleared only by getInstance when the
			// path changes.
			filelist.add(new RarEntry(name, time));
	}
	
	public boolean extractFile(String srcfilename, String desfilename) {
		return extraFile(rarFilePath, srcfilename, desfilename, "gbk");
	}
	
	private native boolean extraFile(String srcfilepath, String srcfilename, String desfilename, String charset);
	private native boolean loadList(String rarfilename, String charset);

}
