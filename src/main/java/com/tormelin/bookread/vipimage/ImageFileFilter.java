package com.tormelin.bookread.vipimage;

import java.io.File;
import java.io.FileFilter;

import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.R;

/** The picture files of a folder (the endings listed in R.array.fileEndingImage). */
class ImageFileFilter implements FileFilter {
	final VipImage vipImage;

	ImageFileFilter(VipImage vipImage) {
		this.vipImage = vipImage;
	}

	@Override
	public boolean accept(File file) {
		return file.isFile() && ClickGuard.isFileType(file.getName(), R.array.fileEndingImage);
	}
}
