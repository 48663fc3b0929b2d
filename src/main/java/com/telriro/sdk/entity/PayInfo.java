/*
 * Holds one payment channel's tid, display name and recommend flag; PayAdapter shows the badge
 * only when recommend equals "1".
 */
package com.telriro.sdk.entity;

public class PayInfo {
	// tid为支付渠道编号，2为支付宝，3为银联
	public String tid;
	public String name;
	public String recommend;

	public PayInfo() {
		super();
	}

	public PayInfo(String tid, String name, String recommend) {
		super();
		this.tid = tid;
		this.name = name;
		this.recommend = recommend;
	}

	@Override
	public String toString() {
		return "PayInfo [tid=" + tid + ", name=" + name + ", recommend="
				+ recommend + "]";
	}
}
