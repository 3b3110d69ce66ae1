/*
 * Supplies the plugin center list rows from the PlugInData list given through setPlugins. Each row
 * shows the poster (loaded from cache or downloaded by PlugInUtils.loadPoster) and the name. Types
 * 1 and 3 also show an installed or not-installed label. The row's tag holds its PlugInData, which
 * PlugInItemClickListener reads on click.
 */
package com.tormelin.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.netprotocol.NdPlugInData.PlugInData;
import com.fenlevel.swreader.R;

import java.util.ArrayList;

public class PlugInAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<PlugInData> plugins;

	public PlugInAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setPlugins(ArrayList<PlugInData> plugins) {
		this.plugins = plugins;
	}

	public ArrayList<PlugInData> getPlugins() {
		return plugins;
	}

	/**
	 * Reads plugins directly, so setPlugins must be called before the list asks for rows.
	 */
	@Override
	public int getCount() {
		return this.plugins.size();
	}

	@Override
	public Object getItem(int position) {
		return getPluginAt(position);
	}

	/**
	 * Returns null for a position past the end rather than throwing.
	 */
	public PlugInData getPluginAt(int position) {
		if (position >= plugins.size())
			return null;

		return plugins.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(context.getApplicationContext()).inflate(
					R.layout.layout_plugin_item, null);
		}
		v.setId(position);

		PlugInData item = this.plugins.get(position);

		// A poster failure is only logged, so the rest of the row still fills in.
		try {
			ImageView img = (ImageView) v.findViewById(R.id.poster);
			PlugInUtils.loadPoster(item, img);
		} catch (Exception e1) {
			Logger.log("try catch exception.");
		}
		
		((TextView) v.findViewById(R.id.name)).setText(item.getName());
		
		switch (this.plugins.get(position).getType()) {
		case 1:
		case 3:
			// The state icon uses INVISIBLE, not GONE, so the row keeps its layout whether or not
			// the icon shows.
			v.findViewById(R.id.img_state).setVisibility(item.isUsed() ? View.VISIBLE : View.INVISIBLE);
			v.findViewById(R.id.tv_state).setVisibility(View.VISIBLE);
			((TextView) v.findViewById(R.id.tv_state)).setText(item.isUsed() ? R.string.plugin_state_installed : R.string.plugin_state_uninstall);
			break;
		// Type 2 rows hide both state views; other types leave them as the recycled view had them.
		case 2:
			//字体默认按钮不显示
			v.findViewById(R.id.img_state).setVisibility(View.INVISIBLE);
			v.findViewById(R.id.tv_state).setVisibility(View.INVISIBLE);
			break;
		}
		// Set on every bind, because a recycled view would otherwise keep the old row's data.
		v.setTag(item);
		return v;
	}
}
