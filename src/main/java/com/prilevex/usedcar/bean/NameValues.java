package com.prilevex.usedcar.bean;

/**
 * One catalogue entry (manufacturer, area, insurance). Entries with id "0" are the letter
 * headers the catalogues insert before each group.
 */
public class NameValues {
	private String id;
	private String name;
	private String price;
	private String desc;
	/** Extra value of the entry, e.g. the url of an insurance. */
	private String ext;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}
}
