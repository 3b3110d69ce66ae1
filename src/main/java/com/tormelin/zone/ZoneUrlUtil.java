package com.tormelin.zone;

import com.tormelin.zone.ndaction.ActionUrlParser.ActionParams;

/**
 * 书城链接的解析
 */
public final class ZoneUrlUtil {

	private ZoneUrlUtil() {
	}

	/**
	 * 在线阅读链接（如 ndaction:readonline(地址,章节序号)）中的章节序号；不是ndaction链接或序号不是数字（如dir）时为0
	 */
	public static int parseUrl(String actionUrl) {
		// Gives 0 when parse cannot read the link or the link has no chapter index. Example: index
		// " 7" gives 7, and "dir" gives 0.
		ActionParams params = ActionParams.parse(actionUrl);
		if (params == null || params.getChapterIndex() == null) {
			return 0;
		}
		try {
			return Integer.parseInt(params.getChapterIndex().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
