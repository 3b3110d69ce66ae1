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
			Intent intent = new Intent(activity, PlugInDetailActivity.class);
			intent.putExtra("data", data);
			intent.putExtra("install_at_once", false);
			intent.putExtra("need_get_info", false);
			activity.startActivityForResult(intent, 2000);
			break;
		case 2: // 字体
			Intent intent2 = new Intent(activity, TypefaceActivity.class);
			intent2.putExtra("need_show_wifibtn", false);
			intent2.putExtra("need_finish_at_once", false);
			activity.startActivity(intent2);
			break;
		}
	}
}
