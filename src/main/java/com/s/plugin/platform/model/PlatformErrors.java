/*
 * Codes 4 to 6, after Messages' 1 to 3: a cancelled login, a failed payment with the given text,
 * and a cancelled payment.
 */
package com.s.plugin.platform.model;

import com.s.core.message.CoreMessage;

public final class PlatformErrors {
	public static CoreMessage loginCancel() {
		return new CoreMessage(4, "登录取消");
	}

	public static CoreMessage payFailure(String msg) {
		return new CoreMessage(5, msg);
	}

	public static CoreMessage payCancel() {
		return new CoreMessage(6, "支付取消");
	}
}
