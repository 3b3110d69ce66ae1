package com.tormelin.webbook.pojo;

/**
 * One chapter of a web book as the web-book API lists it (Gson bean; the field names are the
 * JSON keys).
 */
public class WebChapter {
	private long id;
	private String url;
	private String mainchapterid;
	private int seri_number;
	private String name;
	private String source;
	/** The price field; the chapter download also keeps its progress here. */
	private int price;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMainchapterid() {
		return mainchapterid;
	}

	public void setMainchapterid(String mainchapterid) {
		this.mainchapterid = mainchapterid;
	}

	public int getSeri_number() {
		return seri_number;
	}

	public void setSeri_number(int seri_number) {
		this.seri_number = seri_number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}
}
