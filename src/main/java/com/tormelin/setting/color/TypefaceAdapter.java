/*
 * List adapter for the typeface screen. It shows up to a display limit of typeface entries,
 * optionally followed by a 'more' row and a wifi transfer footer. getCount derives the row count
 * from the list size, the limit and both flags. getView picks each row's kind by comparing its
 * position with that count, and reuses one item layout for all kinds by toggling panel visibility.
 * Entity rows are bound by the shared TypefaceViewBinder with the caller's click listener.
 * setTypefaces must be called before the list asks for counts or views, because typefaces starts
 * out null.
 */
package com.tormelin.setting.color;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormelin.AppConfig;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.sensor.SkinManager;
import com.fenlevel.swreader.R;

import java.util.ArrayList;
import java.util.List;

public class TypefaceAdapter extends BaseAdapter
{
	private boolean showWifiFooter;
	private boolean showMore;
	private TypefaceViewBinder viewBinder;
	private Activity activity;
	private View.OnClickListener wifiClickListener;
	private View.OnClickListener secondaryClickListener;
	
	private View.OnClickListener itemClickListener;

	/**
	 * Maximum number of entity rows; it starts at 0, so only the optional extra rows appear until
	 * setDisplayLimit is called.
	 */
	private int displayLimit = 0;

	private List<TypefaceEntity> typefaces;

	public TypefaceAdapter(Activity context)
	{
		activity = context;
		showMore = false;
		displayLimit = 0;
		viewBinder = TypefaceViewBinder.getInstance();
	}
	
	public void setTypefaces(List<TypefaceEntity> data)
	{
		// A null list is replaced by an empty one, so getCount and getEntity have a list to read
		// after this call.
		typefaces = data == null ? new ArrayList<TypefaceEntity>(0) : data;
	}
	
	public List<TypefaceEntity> getTypefaces()
	{
		return typefaces;
	}
	
	public void setItemClickListener(View.OnClickListener listener)
	{
		itemClickListener = listener;
	}
	
	public void setWifiClickListener(View.OnClickListener listener)
	{
		wifiClickListener = listener;
	}
	
	public void setShowWifiFooter(boolean show)
	{
		this.showWifiFooter = show;
	}
	
	public void setSecondaryClickListener(View.OnClickListener listener)
	{
		secondaryClickListener = listener;
	}
	
	public void setShowMore(boolean showMore)
	{
		this.showMore = showMore;
	}
	
	public boolean isShowMore()
	{
		return showMore;
	}
	
	public void setDisplayLimit(int limit)
	{
		displayLimit = limit;
	}
	
	@Override
	public int getCount()
	{
		int count = 0;
		
		// Entity rows are the smaller of the list size and the limit, plus one for the 'more' row.
		// Example: 15 entries, limit 10, with showMore and the footer on, give 10 + 1 + 1 = 12
		// rows; with only 3 entries it is 3 + 1 + 1 = 5.
		if (typefaces.size() < displayLimit)
			count = showMore ? (typefaces.size() + 1) : typefaces.size();
		else
			count = showMore ? (displayLimit + 1) : displayLimit;
		
		if (showWifiFooter)
			count++;
		
		return count;
	}

	@Override
	public Object getItem(int index)
	{
		return getEntity(index);
	}
	
	public TypefaceEntity getEntity(int index)
	{
		// Positions past the end of the list, such as the 'more' or footer rows, yield null.
		return index >= typefaces.size() ? null : typefaces.get(index);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = activity.getLayoutInflater().inflate(
					R.layout.layout_typeface_item, null);
			// The wifi label is set only when the view is first inflated; recycled views keep the
			// text they got then.
			if (AppConfig.getInstance().isWlan())
			{
				TextView wifiText = (TextView) convertView
						.findViewById(R.id.typeface_wifi_img);
				if (wifiText != null)
					wifiText.setText(R.string.wlan_typeface_filetransfer);
			}

		}

		if (showWifiFooter && position == getCount() - 1)// wifi传输条目不让选中
		{
			convertView.findViewById(R.id.panel_font).setVisibility(View.GONE);
			convertView.findViewById(R.id.panel_right).setVisibility(View.GONE);
			convertView.findViewById(R.id.panel_wifi)
					.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.typeface_wifi_img)
					.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.typeface_wifi_img)
					.setOnClickListener(wifiClickListener);

			// Every touch on the footer row is consumed, so only the wifi image's own click
			// listener reacts.
			convertView.setOnTouchListener(new TouchConsumer(this));
			SkinManager.getInstance().applySkin(convertView.findViewById(R.id.typeface_wifi_img), false);
		}

		else if ((showMore && !showWifiFooter && position == getCount() - 1)
				|| (showMore && showWifiFooter && position == getCount() - 2))
		{
			// This is the 'more' row: the last row when there is no footer, or the second to last
			// when there is one. Only the font panel stays visible, and its wifi markers are
			// hidden.
			convertView.findViewById(R.id.panel_font).setVisibility(
					View.VISIBLE);
			convertView.findViewById(R.id.panel_right).setVisibility(View.GONE);
			convertView.findViewById(R.id.panel_wifi).setVisibility(View.GONE);
			convertView.findViewById(R.id.typeface_wifi_img).setVisibility(
					View.GONE);
			convertView.findViewById(R.id.typeface_wifi_1).setVisibility(
					View.GONE);
		}

		else
		{
			// For an entity row every panel is set back to visible, because the recycled view may
			// have been a footer or 'more' row.
			convertView.findViewById(R.id.panel_font).setVisibility(
					View.VISIBLE);
			convertView.findViewById(R.id.panel_right).setVisibility(
					View.VISIBLE);
			convertView.findViewById(R.id.panel_wifi).setVisibility(View.GONE);
			convertView.findViewById(R.id.typeface_wifi_img).setVisibility(
					View.VISIBLE);
			convertView.findViewById(R.id.typeface_wifi_1).setVisibility(
					View.VISIBLE);

			// The entity's sort order and the view's id are both overwritten with the current
			// position on every bind.
			typefaces.get(position).setSortOrder(position);
			convertView.setId(position);
			
			try
			{
				// A failure while binding is logged and swallowed, leaving the row with whatever
				// the binder had set before the exception.
				viewBinder.bindView(convertView, typefaces.get(position), itemClickListener);
			}
			catch(Exception e)
			{
				Logger.error("try catch exception.");
			}
		}

		return convertView;
	}
}
