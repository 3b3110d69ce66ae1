package com.tormelin.webbook.pojo;

import java.util.List;

/**
 * The web-book API's reply to changechaptersource (Gson bean): the sites that carry the chapter.
 */
public class WebSourceList {
	public List<WebSource> result;

	public static class WebSource {
		/** The name shown in the choice dialog */
		public String showsource;
		public String siteid;
		/** The chapter's page on that site */
		public String source;
		public long id;
		public long mainchapterid;
	}
}
