package com.tormelin.payment;

import com.tormelin.util.file.FileListing;

import java.io.File;

/**
 * Deletes each cached file of a book that was just bought, so that the bought copy is fetched
 * afresh instead of the cached trial one.
 */
class CachedFileVisitor implements FileListing.FileVisitor {

	@Override
	public void visit(File file) {
		if (file != null && file.isFile()) {
			file.delete();
		}
	}
}
