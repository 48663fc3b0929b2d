package com.s.plugin.platform.model;

/**What the game asked to buy.*/
public class PayInfo {
	public String productId;
	public String productName;
	public String productDesc;
	public int amount;
	public int productCount;
	public String extendInfo;
}
