package com.tormelin.webbook.pojo;

import java.util.List;

/**
 * The site data (Gson bean): one entry per web site, with the rules its chapter text is scraped by.
 */
public class SiteData {
	private List<IdData> sitedatas;

	public List<IdData> getSitedatas() {
		return sitedatas;
	}
}
