/*
 * Serializable holder for one maintenance lookup order, set and read field by field without
 * checks; price and status default to 0, and status 0 is unpaid.
 */
package com.prilevex.usedcar.bean;

import java.io.Serializable;

/**
 * 保养查询订单. Status: 0 unpaid, 1 pending, 2 done (resultUrl holds the result images,
 * comma separated), 3 needs a new VIN photo.
 */
public class QueryOrder implements Serializable {
	/**
	 * Fixed version id for Java serialization, kept so older serialized orders still load.
	 */
	private static final long serialVersionUID = 1L;

	private String orderId;
	/** Already formatted for display. */
	private String createTime;
	private String vin;
	private String vendor;
	/**
	 * When status is 3, the replacement VIN photo is sent by HttpClient.uploadVinPhoto with this
	 * orderId, after an upload token of type 3.
	 */
	private String vinUrl;
	private int price;
	private String summary;
	private int status;
	private String statusText;
	/**
	 * Comma-separated result images, read when status is 2; "p1.jpg,p2.jpg" splits into two.
	 */
	private String resultUrl;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getVinUrl() {
		return vinUrl;
	}

	public void setVinUrl(String vinUrl) {
		this.vinUrl = vinUrl;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public String getResultUrl() {
		return resultUrl;
	}

	public void setResultUrl(String resultUrl) {
		this.resultUrl = resultUrl;
	}
}
