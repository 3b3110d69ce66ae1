package com.tormelin.browser.filebrowser;

import com.tormelin.ApplicationInit;
import com.fenlevel.swreader.R;

import java.io.File;
import java.io.FileFilter;

class AppImageFileFilter implements FileFilter {
	
	final FileBrowserHelper helper;

	AppImageFileFilter(FileBrowserHelper helper) {
		this.helper = helper;
	}
	
	@Override
	public boolean accept(File file) {
		if(file.getName() != null){
			// Same test as ResourceImageFileFilter, but resources come from the application
			// context rather than helper.activity. Entries must be lowercase to match.
			String[] imageTypes = ApplicationInit.appContext.getResources().
					getStringArray(R.array.fileEndingImage);
			for (String type : imageTypes) {
                if (file.getName().toLowerCase().endsWith(type)) return true;
            }
			return false;
		}else{
			return false;
		}
	}
}
