/*
 * Accepts a file unless its absolute path ends with one of the bookShelfFilter string-array
 * entries, which are read from resources on each call. Example: an entry ".tmp" would reject
 * /a/b.tmp.
 */
package com.tormelin.setting;

import com.tormelin.ApplicationInit;
import com.fenlevel.swreader.R;

import java.io.File;
import java.io.FileFilter;

class NonMatchingSuffixFileFilter implements FileFilter{

    @Override
    public boolean accept(File path) {
        String[] filterArray = ApplicationInit.appContext.getResources().getStringArray(R.array.bookShelfFilter);
        for(int i=0;i<filterArray.length;i++){
            if(path.getAbsolutePath().endsWith(filterArray[i])){
                return false;
            }
        }
        return true;
    }
}
