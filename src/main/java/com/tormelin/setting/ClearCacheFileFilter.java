/*
 * Decides, during a cache clear, which files under one cache folder may be deleted (accept returns
 * true) or must be kept (false). accept first protects the book file named by path or altPath. In
 * that book's folder it also protects a file named NDE and any file whose path starts with the
 * book path with ".txt" changed to ".NDE". It then picks a rule by the first entry of
 * suffixsToRemove that the folder path ends with, testing the entries in array order. It reads the
 * static ClearCacheActivity.keptFiles and briefly writes ClearCacheActivity.currentFile, state it
 * shares with that activity.
 */
package com.tormelin.setting;

import android.text.TextUtils;

import com.tormelin.bookread.util.BookReadManager;
import com.tormelin.bookshelf.BookFileHelper;

import java.io.File;
import java.io.FileFilter;

class ClearCacheFileFilter implements FileFilter{

    private final String path;
    private final String dirPath;
    /**
     * accept tests these from index 0 and stops at the first suffix the folder ends with, so up to
     * five entries are read.
     */
    private final String[] suffixsToRemove;
    private final String altPath;

    /**
     * The argument order differs from the field order: the second argument is altPath and the
     * third is the folder path.
     */
    ClearCacheFileFilter(String currPath, String altPath, String folderPath,String[] folderKinds){
        path = currPath;
        dirPath = folderPath;
        suffixsToRemove = folderKinds;
        this.altPath = altPath;
    }
    
    @Override
    public boolean accept(File file) {
        boolean result = true;
        // Doubled slashes in altPath are collapsed to "/" before comparing, so it can match the
        // normalized absolute path.
        if ((!TextUtils.isEmpty(path) && path.equals(file.getAbsolutePath()))
                || (!TextUtils.isEmpty(altPath) && altPath.replace("//", "/").equals(file.getAbsolutePath()))) {
            return false;
        }
        
        // Only existing plain files get the sibling check. The book's folder is taken from path
        // when it is set, otherwise from altPath.
        if (file.exists() && file.isFile() && (!TextUtils.isEmpty(path) || !TextUtils.isEmpty(altPath))) {
            String currFilePath = null;
            if(!TextUtils.isEmpty(path)) {
                // currentFile is only used to get the parent folder and is set back to null
                // straight away.
                ClearCacheActivity.currentFile = new File(path);
                currFilePath = ClearCacheActivity.currentFile.getParent();
                ClearCacheActivity.currentFile = null;
            } else if (!TextUtils.isEmpty(altPath)){
                ClearCacheActivity.currentFile = new File(altPath.replace("//", "/"));
                currFilePath = ClearCacheActivity.currentFile.getParent();
                ClearCacheActivity.currentFile = null;
            }
            if (!TextUtils.isEmpty(currFilePath) && currFilePath.equals(file.getParent())) {//文件夹相同
                // Example: with path /books/a.txt, this keeps /books/a.NDE and /books/a.NDE.idx,
                // but only files whose parent is /books.
                if (file.getName().equals("NDE") ||
                        (!TextUtils.isEmpty(path) && file.getAbsolutePath().startsWith(path.replace(".txt", ".NDE"))) ||
                        (!TextUtils.isEmpty(altPath) && file.getAbsolutePath().startsWith(altPath.replace("//", "/").replace(".txt", ".NDE")))) {
                    return false;
                }
            }
        }
        
        // Folder matching index 0: everything may be deleted except the colorscheme, magazineAd
        // and backup directories, .apk and .so files in any letter case, and the two named files
        // under /download/adv.
        if(dirPath.endsWith(suffixsToRemove[0])){
            result = (file.isDirectory() && (file.getAbsolutePath().endsWith("/colorscheme") || file.getAbsolutePath().endsWith("/magazineAd") || file.getAbsolutePath().endsWith("/backup")))
                  ||(file.isFile() && file.getAbsolutePath().toLowerCase().endsWith(".apk"))
                  ||(file.isFile() && file.getAbsolutePath().toLowerCase().endsWith(".so"))
                  ||(file.isFile() && file.getAbsolutePath().endsWith("/download/adv/91xmks.adv"))
                  ||(file.isFile() && file.getAbsolutePath().endsWith("/download/adv/91xmks.adv.img"))
                  ? false :true;
        } else if(dirPath.endsWith(suffixsToRemove[1])){
            // Folder matching index 1: a file may be deleted only when keptFiles has no entry
            // under its base name and none under its absolute path.
            String bookKey = BookFileHelper.getBaseName(file.getName());
            result = ((ClearCacheActivity.keptFiles.get(bookKey) == null) && (ClearCacheActivity.keptFiles.get(file.getAbsolutePath())==null))
                ?true:false;
        }else if(dirPath.endsWith(suffixsToRemove[2])){
            // Folder matching index 2: every file except one ending in /default.jpg may be
            // deleted.
            result = file.getAbsolutePath().endsWith("/default.jpg")?false: true;
        }else if(dirPath.endsWith(suffixsToRemove[3])){
            // Folder matching index 3: every file may be deleted.
            result = true;
        }else if(dirPath.endsWith(suffixsToRemove[4])){
            // Folder matching index 4: the test looks at the folder path, not at the file. Nothing
            // is deleted while the open book's path equals dirPath, or when dirPath ends in
            // ".cfg".
            BookReadManager bmManager = BookReadManager.getInstance();
            result = ((bmManager.isOpened()) && (bmManager.getCurrentBook() != null) && (!TextUtils.isEmpty(bmManager.getCurrentBook().getPath())) && (bmManager.getCurrentBook().getPath().equals(dirPath))) ? false : (dirPath.endsWith(".cfg")? false : true);
        }else{
            // A folder that matches no suffix keeps all of its files.
            result = false;
        }
        return result;
    }
    
}
