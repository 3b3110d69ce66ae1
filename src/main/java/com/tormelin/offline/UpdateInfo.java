package com.tormelin.offline;

/**
 * What is known about a newer version of the app.
 */
public class UpdateInfo {
	private final String latestVersion;

	public UpdateInfo(String latestVersion) {
		this.latestVersion = latestVersion;
	}

	/** Version name of the newest release, "" when none is known. */
	public String getLatestVersion() {
		return latestVersion;
	}
}
