/*
 * Stand-in for the QQ wallet SDK's PayApi: a payment request for the QQ app.
 */
package com.tencent.mobileqq.openpay.data.pay;

public class PayApi {
	public String appId;
	public String nonce;
	public long timeStamp;
	public String serialNumber;
	public String tokenId;
	public String pubAcc;
	public String pubAccHint;
	public String callbackScheme;
	public String bargainorId;
	public String sigType;
	public String sig;

	/** The required fields are set; pubAcc and pubAccHint are optional. */
	public boolean checkParams() {
		for (String s : new String[] { appId, nonce, serialNumber, tokenId, callbackScheme, bargainorId, sigType, sig }) {
			if (s == null || s.length() == 0) {
				return false;
			}
		}
		return timeStamp > 0;
	}
}
