package com.s.plugin.platform.model;

/**An order the framework server created for a payment.*/
public class PayOrder {
	public String orderNo;

	public PayOrder(String orderNo) {
		this.orderNo = orderNo;
	}
}
