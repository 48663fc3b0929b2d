/*
 * Stand-in for the QQ wallet SDK's PayResponse: the answer to a payment.
 */
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {
	public String apiName;
	public String serialNumber;
}
