/*
 * Opens the right screen for a tapped plugin center row, using the PlugInData that PlugInAdapter
 * stored in the row tag. Types 1 and 3 open the detail screen with the data attached and both
 * boolean flags false. Type 2 opens the typeface screen, and other types do nothing.
 */
package com.tormelin.plugin;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.tormelin.netprotocol.NdPlugInData.PlugInData;
import com.tormelin.setting.color.TypefaceActivity;

class PlugInItemClickListener implements AdapterView.OnItemClickListener {
	final PlugInCenterActivity activity;
	
	PlugInItemClickListener(PlugInCenterActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		PlugInData data = (PlugInData) v.getTag();
		switch (data.getType()) {
		case 1: // PDF插件
		case 3: // 听书插件
			Intent detailIntent = new Intent(activity, PlugInDetailActivity.class);
			detailIntent.putExtra("data", data);
			detailIntent.putExtra("install_at_once", false);
			detailIntent.putExtra("need_get_info", false);
			// Started for a result with request code 2000, unlike the typeface screen below.
			activity.startActivityForResult(detailIntent, 2000);
			break;
		case 2: // 字体
			Intent typefaceIntent = new Intent(activity, TypefaceActivity.class);
			typefaceIntent.putExtra("need_show_wifibtn", false);
			typefaceIntent.putExtra("need_finish_at_once", false);
			activity.startActivity(typefaceIntent);
			break;
		}
	}
}
