/*
 * Fluent holder for payment details: every setter returns this, so calls can be chained. nodeId,
 * showType and ppvPath have setters but no getters here.
 */
package com.nornezo.comp.videoview;

/**
 * 支付信息，DialogPay 按支付类型组装支付页面参数
 */
public class PayInfo {

	private String payType;
	/**
	 * Stored as an int, with no unit given in this class.
	 */
	private int price;
	private String resourceId;
	private String resourceName;
	private String nodeId;
	private int showType;
	private String ppvPath;
	private String thirdTradeNo;
	/**
	 * Kept with thirdTradeNo and read back through its own getter.
	 */
	private String thirdNotifyUrl;

	public String getPayType() {
		return payType;
	}

	public PayInfo setPayType(String payType) {
		this.payType = payType;
		return this;
	}

	public int getPrice() {
		return price;
	}

	public PayInfo setPrice(int price) {
		this.price = price;
		return this;
	}

	public String getResourceId() {
		return resourceId;
	}

	public PayInfo setResourceId(String resourceId) {
		this.resourceId = resourceId;
		return this;
	}

	public String getResourceName() {
		return resourceName;
	}

	public PayInfo setResourceName(String resourceName) {
		this.resourceName = resourceName;
		return this;
	}

	public PayInfo setNodeId(String nodeId) {
		this.nodeId = nodeId;
		return this;
	}

	public PayInfo setShowType(int showType) {
		this.showType = showType;
		return this;
	}

	public PayInfo setPpvPath(String ppvPath) {
		this.ppvPath = ppvPath;
		return this;
	}

	public String getThirdTradeNo() {
		return thirdTradeNo;
	}

	public PayInfo setThirdTradeNo(String thirdTradeNo) {
		this.thirdTradeNo = thirdTradeNo;
		return this;
	}

	public String getThirdNotifyUrl() {
		return thirdNotifyUrl;
	}

	public PayInfo setThirdNotifyUrl(String thirdNotifyUrl) {
		this.thirdNotifyUrl = thirdNotifyUrl;
		return this;
	}
}
