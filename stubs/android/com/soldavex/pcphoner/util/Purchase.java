/*
 * Stand-in for the in-app billing helper's purchase (a billing service that cannot be had here).
 */
package com.soldavex.pcphoner.util;

public class Purchase {
	private String sku;
	private String orderId;
	private long purchaseTime;
	private String developerPayload;

	Purchase(String sku, String orderId, long purchaseTime, String developerPayload) {
		this.sku = sku;
		this.orderId = orderId;
		this.purchaseTime = purchaseTime;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
