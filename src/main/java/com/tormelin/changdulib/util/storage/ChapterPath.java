package com.tormelin.changdulib.util.storage;

import java.io.File;

/**
 * One app path resolved on both storage roots: the primary (built-in) location and the
 * secondary (removable card) location, and whether the file exists at either. The writable
 * location is the first root that is mounted and has the requested free space.
 */
public class ChapterPath {

	private final String primaryPath;
	private final String secondaryPath;
	private final long minFreeBytes;

	/** primary or secondary may be null when that root is absent. */
	public ChapterPath(String primaryPath, String secondaryPath, long minFreeBytes) {
		this.primaryPath = primaryPath;
		this.secondaryPath = secondaryPath;
		this.minFreeBytes = minFreeBytes;
	}

	private static boolean exists(String path) {
		return path != null && new File(path).exists();
	}

	private boolean hasRoom(String path) {
		if (path == null) {
			return false;
		}
		File dir = new File(path).getParentFile();
		while (dir != null && !dir.exists()) {
			dir = dir.getParentFile();
		}
		return dir != null && dir.canWrite() && dir.getUsableSpace() >= minFreeBytes;
	}

	public boolean hasPrimary() {
		return exists(primaryPath);
	}

	public boolean existsPrimary() {
		return hasPrimary();
	}

	public boolean hasFirstPath() {
		return hasPrimary();
	}

	public boolean hasSecondary() {
		return exists(secondaryPath);
	}

	public boolean existsSecondary() {
		return hasSecondary();
	}

	/** The primary location (whether or not the file is there). */
	public String getPrimaryPath() {
		return primaryPath;
	}

	public String getPrimary() {
		return primaryPath;
	}

	public String getInternalPath() {
		return primaryPath;
	}

	/** The secondary location (whether or not the file is there). */
	public String getSecondaryPath() {
		return secondaryPath;
	}

	public String getSecondary() {
		return secondaryPath;
	}

	public String getExternalPath() {
		return secondaryPath;
	}

	/** The primary location if the file is there, else null. */
	public String getFirstPath() {
		return hasPrimary() ? primaryPath : null;
	}

	/** The secondary location if the file is there, else null. */
	public String getSecondPath() {
		return hasSecondary() ? secondaryPath : null;
	}

	/** True when the removable card is mounted and writable. */
	public boolean isExternalAvailable() {
		if (secondaryPath == null) {
			return false;
		}
		File dir = new File(secondaryPath);
		while (dir != null && !dir.exists()) {
			dir = dir.getParentFile();
		}
		return dir != null && dir.canWrite();
	}

	/** True when the file exists at either location. */
	public boolean exists() {
		return hasPrimary() || hasSecondary();
	}

	public boolean isValid() {
		return exists();
	}

	public boolean isAvailable() {
		return exists();
	}

	/** Where the file is, primary first; null when it is at neither location. */
	public String getExistingPath() {
		if (hasPrimary()) {
			return primaryPath;
		}
		if (hasSecondary()) {
			return secondaryPath;
		}
		return null;
	}

	public String getAvailablePath() {
		return getExistingPath();
	}

	/** Where a new file goes: the first location with room, else the primary one. */
	public String getDefaultPath() {
		if (hasRoom(primaryPath)) {
			return primaryPath;
		}
		if (hasRoom(secondaryPath)) {
			return secondaryPath;
		}
		return primaryPath != null ? primaryPath : secondaryPath;
	}

	public String getFallbackPath() {
		return getDefaultPath();
	}

	/** True when a location has room for a new file. */
	public boolean isWritable() {
		return hasRoom(primaryPath) || hasRoom(secondaryPath);
	}

	/** The existing file, or where a new one goes. */
	public String getPath() {
		String existing = getExistingPath();
		return existing != null ? existing : getDefaultPath();
	}
}
