package com.tormelin.webbook.pojo;

import java.util.List;

/**
 * One web site of the site data (Gson bean): its id and the patterns whose first group is the
 * chapter text.
 */
public class IdData {
	private String siteid;
	private List<String> regexList;

	public String getSiteid() {
		return siteid;
	}

	public List<String> getRegexList() {
		return regexList;
	}
}
