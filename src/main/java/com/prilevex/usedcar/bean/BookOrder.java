/*
 * Plain serializable holder for one appraisal booking: fields are only filled and read through the
 * setters and getters, with no checks or derived values. price, point, doBySelf and status are
 * ints, so a number that was never set reads as 0, which for status means unpaid.
 */
package com.prilevex.usedcar.bean;

import java.io.Serializable;

/**
 * 鉴车订单. Status: 0 unpaid, 1 paid and waiting, 2 done, 3 photos to retake.
 */
public class BookOrder implements Serializable {
	/**
	 * Fixed version id, so Java serialization keeps reading stored or passed instances after
	 * compatible field changes; changing it makes older serialized forms fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String orderId;
	/** Already formatted for display, like lastUpdate. */
	private String createTime;
	private String lastUpdate;
	private String manufacturer;
	private String area;
	private int price;
	/**
	 * point and doBySelf are int flags; HttpClient.submitAppraisalOrder sends these same two
	 * values as 0 or 1.
	 */
	private int point;
	private int doBySelf;
	private String contactMobile;
	private String address;
	private String remark;
	/**
	 * status is the numeric code listed above; statusText is a separate string, and nothing here
	 * keeps the two in step.
	 */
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

	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public int getDoBySelf() {
		return doBySelf;
	}

	public void setDoBySelf(int doBySelf) {
		this.doBySelf = doBySelf;
	}

	public String getContactMobile() {
		return contactMobile;
	}

	public void setContactMobile(String contactMobile) {
		this.contactMobile = contactMobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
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
