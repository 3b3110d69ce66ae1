/*
 * Holds the text and icon for one list row and orders rows by String.compareTo on their text. A
 * null text throws IllegalArgumentException when compared. The private selected flag has no setter
 * here, so it always reads false.
 */
package com.tormelin.browser.iconifiedText;

import android.graphics.drawable.Drawable;

public class ListItem implements Comparable{

	public ListItem(String text, Drawable icon) {
		this.text = text;
		this.icon = icon;
	}
	public int compareByText(ListItem another){
		if(text==null)
			throw new IllegalArgumentException();
		return text.compareTo(another.getText());
	}

	public boolean isSelected() {
		return selected;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	public Drawable getIcon() {
		return icon;
	}

	private String text;

	private Drawable icon;

	private boolean selected = false;

	@Override
	public int compareTo(Object arg0) {
		return compareByText((ListItem) arg0);
	}
}
