/*
 * Routes taps on links in the rendered page. The pass-through string is first normalized by
 * ZoneStyleManager; if it lacks "actionid=" (ignoring case) a new ReadFeedbackActivity is launched
 * in the activity group with the URL and any extra bundle. Otherwise, or if normalizing empties
 * it, a new instance is still opened: through the group when the host is inside one, else by a
 * plain startActivity.
 */
package com.tormelin.bookread.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tormelin.AbstractActivityGroup;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.zone.style.view.SuperStyleView;
import com.tormelin.zone.style.ZoneStyleManager;

class StyleClickListener implements SuperStyleView.OnStyleClickListener
{
	final ReadFeedbackActivity activity;
	
	StyleClickListener(ReadFeedbackActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onStyleClick(NdDataConst.FormStyle formStyle,String passThrough, View clickView, Bundle bundle)
	{
		// Ignores taps before the style manager exists or after onDestroy nulls it, and taps with
		// no link.
		if (activity.styleViewBuilder != null && !TextUtils.isEmpty(passThrough))
		{
			boolean inner = false;
			passThrough = ZoneStyleManager.passThrough(passThrough);
			if (!TextUtils.isEmpty(passThrough))
			{
				String lowerUrl = passThrough.toLowerCase();
				// For example "page?ActionId=3" lowercases to "page?actionid=3" and so skips this
				// branch.
				if (!lowerUrl.contains("actionid="))
				{
					Bundle b = new Bundle();
					b.putString("code_visit_url", passThrough);
					if (bundle != null)
						b.putAll(bundle);
					AbstractActivityGroup.ActivityGroupHelper.launchGroupActivity(activity, ReadFeedbackActivity.class, b, Intent.FLAG_ACTIVITY_NEW_TASK);
					inner = true;
				}
			}
			if (!inner)
			{
				Bundle b = new Bundle();
				b.putString("code_visit_url", passThrough);
				if (bundle != null)
					b.putAll(bundle);
				if (activity.isInChangduActivityGroup())
				{
					String name = AbstractActivityGroup.ActivityGroupHelper.launchGroupActivity(activity, ReadFeedbackActivity.class, b, Intent.FLAG_ACTIVITY_NEW_TASK);
					b.putString("activity_name", name);
				}
				else
				{
					Intent intent = new Intent(activity, ReadFeedbackActivity.class);
					intent.putExtras(b);
					activity.startActivity(intent);
				}
			}
		}
	}
}
