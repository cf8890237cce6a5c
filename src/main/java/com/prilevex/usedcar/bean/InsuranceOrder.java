/*
 * Serializable holder for one insurance history order, set and read field by field with no checks;
 * the int price and status default to 0, and status 0 means unpaid.
 */
package com.prilevex.usedcar.bean;

import java.io.Serializable;

/**
 * 历年出险查询订单. Status: 0 unpaid, 1 awaiting the result, 2 done (resultUrl holds the result
 * images, comma separated), 3 needs a new driver photo.
 */
public class InsuranceOrder implements Serializable {
	/**
	 * Fixed version id for Java serialization; altering it stops older serialized orders from
	 * loading.
	 */
	private static final long serialVersionUID = 1L;

	private String orderId;
	/** Already formatted for display. */
	private String createTime;
	private String vin;
	private String area;
	private String engine;
	private String plate;
	/**
	 * Split on commas to get each result image, e.g. "a.jpg,b.jpg" gives two; it carries images
	 * when status is 2.
	 */
	private String resultUrl;
	private int price;
	/**
	 * For status 3 the new photo goes up through HttpClient.uploadInsurancePhoto with this
	 * orderId, after an upload token of type 4.
	 */
	private String driverUrl;
	private String summary;
	private int status;
	private String statusText;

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

	public void setVin(String vin) {
		this.vin = vin;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setEngine(String engine) {
		this.engine = engine;
	}

	public String getPlate() {
		return plate;
	}

	public void setPlate(String plate) {
		this.plate = plate;
	}

	public String getResultUrl() {
		return resultUrl;
	}

	public void setResultUrl(String resultUrl) {
		this.resultUrl = resultUrl;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getDriverUrl() {
		return driverUrl;
	}

	public void setDriverUrl(String driverUrl) {
		this.driverUrl = driverUrl;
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
}
