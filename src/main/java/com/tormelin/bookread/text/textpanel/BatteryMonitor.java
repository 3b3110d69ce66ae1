package com.tormelin.bookread.text.textpanel;

/**
 * What the status rows of the reader show: battery level, chapter and book name, and the
 * vertical shift shared by all status rows.
 */
public class BatteryMonitor {

	private static BatteryMonitor instance;

	private float battery = 1.0f;
	private int level = 100;
	private String chapterName = "";
	private String bookName = "";
	private int topOffset = 0;

	public static synchronized BatteryMonitor getInstance() {
		if (instance == null) {
			instance = new BatteryMonitor();
		}
		return instance;
	}

	private BatteryMonitor() {
	}

	/**
	 * The battery charge from 0 to 1.
	 */
	public float getBattery() {
		return battery;
	}

	public void setBattery(float battery) {
		this.battery = battery;
		this.level = (int) (battery * 100 + 0.5f);
	}

	/**
	 * The battery charge in percent.
	 */
	public int getLevel() {
		return level;
	}

	public void setLevel(float level) {
		if (level <= 1.0f) {
			setBattery(level);
		} else {
			setBattery(level / 100f);
		}
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName == null ? "" : chapterName;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName == null ? "" : bookName;
	}

	public int getTopOffset() {
		return topOffset;
	}

	public void setTopOffset(int topOffset) {
		this.topOffset = topOffset;
	}
}
