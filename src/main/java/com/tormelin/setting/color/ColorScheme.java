package com.tormelin.setting.color;

import java.io.Serializable;

/**
 * A bundled colour scheme (assets textbackimage/N): its name, background image, thumbnail and
 * the two colours of its cfg.ini. The primary colour is the text colour.
 */
public class ColorScheme implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String backImagePath;
	private String thumbPath;
	private int primaryColor;
	private int secondaryColor;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setBackImagePath(String path) {
		this.backImagePath = path;
	}

	/** Asset path of the background image. */
	public String getImagePath() {
		return backImagePath;
	}

	public void setThumbPath(String path) {
		this.thumbPath = path;
	}

	/** Asset path of the thumbnail. */
	public String getThumbnailPath() {
		return thumbPath;
	}

	public int getPrimaryColor() {
		return primaryColor;
	}

	public void setPrimaryColor(int color) {
		this.primaryColor = color;
	}

	public int getSecondaryColor() {
		return secondaryColor;
	}

	public void setSecondaryColor(int color) {
		this.secondaryColor = color;
	}

	/** Colour of the scheme's text: its primary colour. */
	public int getTextColor() {
		return primaryColor;
	}
}
