/*
 * Builds the entry for one personal-center detail and then opens it. getPersonalDataEntry pairs a
 * Meta with a page URL that carries the Meta's name as pageid. toMetaDeatil turns that entry into
 * an Intent: message goes to MetaDetailActivity with the Meta attached, and any other Meta goes to
 * the activity class that ClickGuard picks for the action ZoneStyleManager derives from the URL.
 */
package com.tormelin.zone.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.style.ZoneStyleManager;

/**
 * 打开个人中心的详情：消息在本地面板中显示，其余（充值记录、月票、打赏）是书城的样式页 8001&pageid=种类
 */
public final class MetaDetailHelper {

	/**
	 * 一个详情的入口
	 */
	public static class PersonalDataEntry {
		public final MetaDetail.Meta meta;
		public final String url;

		PersonalDataEntry(MetaDetail.Meta meta, String url) {
			this.meta = meta;
			this.url = url;
		}
	}

	private MetaDetailHelper() {
	}

	public static PersonalDataEntry getPersonalDataEntry(MetaDetail.Meta meta) {
		NetWriter writer = new NetWriter();
		writer.append("pageid", meta.name());
		return new PersonalDataEntry(meta, writer.url(8001));
	}

	public static void toMetaDeatil(Activity activity, PersonalDataEntry entry, Bundle extras) {
		if (activity == null || entry == null) {
			return;
		}
		Intent intent;
		if (entry.meta == MetaDetail.Meta.message) {
			intent = new Intent(activity, MetaDetailActivity.class);
			intent.putExtra(MetaDetailActivity.KEY_META, entry.meta);
		} else {
			String action = ZoneStyleManager.getReadByteAction(entry.url);
			intent = new Intent(activity, ClickGuard.getActivityClass(action));
			intent.putExtra("code_visit_url", action);
		}
		// The caller's extras are added after the built-in ones, so a key such as code_visit_url
		// in them replaces the value set above.
		if (extras != null) {
			intent.putExtras(extras);
		}
		activity.startActivity(intent);
	}
}
