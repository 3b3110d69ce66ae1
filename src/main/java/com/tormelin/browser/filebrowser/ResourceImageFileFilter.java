/*
 * File filter accepting files whose lowercased name ends with an entry of R.array.fileEndingImage,
 * read from helper.activity's resources on each call.
 */
package com.tormelin.browser.filebrowser;

import com.fenlevel.swreader.R;

import java.io.File;
import java.io.FileFilter;

class ResourceImageFileFilter implements FileFilter {
	
	final FileBrowserHelper helper;

	ResourceImageFileFilter(FileBrowserHelper helper) {
		this.helper = helper;
	}

	@Override
	public boolean accept(File file) {
		if(file.getName() != null){
			String[] imageTypes = helper.activity.getResources().
					getStringArray(R.array.fileEndingImage);
			for(String type : imageTypes){
				// The name is lowercased, so endings only match if stored in lowercase.
				if(file.getName().toLowerCase().endsWith(type))
					return true;
			}
			return false;
		}else{
			return false;
		}
	}
}
