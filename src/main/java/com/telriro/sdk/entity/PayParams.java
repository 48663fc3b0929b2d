/*
 * Carries one payment order's product, amount, role, zone, extra data and app order number, all as
 * strings. It implements Serializable so the whole object can be written with Java serialization.
 */
package com.telriro.sdk.entity;

import java.io.Serializable;

public class PayParams implements Serializable {
	public String productName;
	public String productId;
	public String amount;
	public String productDesc;
	public String roleId;
	public String roleName;
	public String roleLevel;
	public String roleVipLevel;
	public String zoneId;
	public String zoneName;
	public String extra;
	public String ordernoApp;

	public PayParams() {
		super();
	}

	/**
	 * The argument order differs from the field order: amount comes first and productId and
	 * productName come last. Since every argument is a String, a swapped argument still compiles.
	 */
	public PayParams(String amount, String productDesc, String roleId,
			String roleName, String roleLevel, String roleVipLevel,
			String zoneId, String zoneName, String extra, String ordernoApp,
			String productId, String productName) {
		super();
		this.amount = amount;
		this.productDesc = productDesc;
		this.roleId = roleId;
		this.roleName = roleName;
		this.roleLevel = roleLevel;
		this.roleVipLevel = roleVipLevel;
		this.zoneId = zoneId;
		this.zoneName = zoneName;
		this.extra = extra;
		this.ordernoApp = ordernoApp;
		this.productId = productId;
		this.productName = productName;
	}

	@Override
	public String toString() {
		// Builds a query-style string of key=value pairs joined by &. Values are inserted as is,
		// without URL encoding, and null fields appear as "null"; for example amount "6" gives
		// "amount=6&productDesc=...".
		return "amount=" + amount + "&productDesc=" + productDesc + "&roleId="
				+ roleId + "&roleName=" + roleName + "&roleLevel=" + roleLevel
				+ "&roleVipLevel=" + roleVipLevel + "&zoneId=" + zoneId
				+ "&zoneName=" + zoneName + "&extra=" + extra + "&ordernoApp="
				+ ordernoApp + "&productId=" + productId + "&productName="
				+ productName;
	}
}
