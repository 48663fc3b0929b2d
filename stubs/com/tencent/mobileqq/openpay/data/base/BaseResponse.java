/*
 * Stand-in for the QQ wallet SDK's BaseResponse: an answer's code and message; 0 is success.
 */
package com.tencent.mobileqq.openpay.data.base;

public abstract class BaseResponse {
	public int retCode = -9999;
	public String retMsg;

	public boolean isSuccess() {
		return retCode == 0;
	}
}
