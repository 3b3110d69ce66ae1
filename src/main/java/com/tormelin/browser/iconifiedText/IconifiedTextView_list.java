/*
 * Horizontal row view for list entries: an icon on the left, then a text label, both built in code
 * from a ListItem. The label is styled once in the constructor and then passed to SkinManager. The
 * setColor overloads apply the skin again after setting the colour, so the skin is always applied
 * after the colour a caller passes. Later text and icon changes go through the setters.
 */
package com.tormelin.browser.iconifiedText;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.util.ClickGuard;
import com.tormelin.sensor.SkinManager;

public class IconifiedTextView_list extends LinearLayout
{
	private TextView label;
	private ImageView icon;
	
	public IconifiedTextView_list(Context context, ListItem aIconifiedText)
	{
		super(context);
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		icon = new ImageView(context);
		icon.setImageDrawable(aIconifiedText.getIcon());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		this.addView(icon, lp);
		
		// Fixed row height: 60 dp converted to pixels for the label.
		int height = ClickGuard.dipToPx(60.0F);
		label = new TextView(context);
		// Fill-parent width with the 60 dp height. Two lines at size 17 with vertical centring
		// keep longer names inside that height.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, height);
		label.setLayoutParams(params);
		String text = aIconifiedText.getText();
		// The ListItem text must be non-null, since new String(text) throws on null.
		label.setText(new String(text));
		label.setTextSize(17);
		// Marquee ellipsis only scrolls when the TextView is selected. Otherwise long text is cut
		// after the two allowed lines.
		label.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setMaxLines(2);
		
		SkinManager.getInstance().apply(label, false);
		this.addView(label);
	}
	
	public void setText(String words)
	{
		label.setText(words);
	}
	
	public void setTextSize(int size)
	{
		label.setTextSize(size);
	}
	
	public void setColor(int selector)
	{
		label.setTextColor(selector);
		SkinManager.getInstance().apply(label, false);
	}
	
	public void setColor(ColorStateList color)
	{
		label.setTextColor(color);
		SkinManager.getInstance().apply(label, false);
	}
	
	public void setIcon(Drawable bg)
	{
		icon.setImageDrawable(bg);
	}
	
	public void recycle()
	{
		
	}
	
	public void reset()
	{
		
	}
}
