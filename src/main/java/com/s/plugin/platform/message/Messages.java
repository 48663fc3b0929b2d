/*
 * Builds platform CoreMessages: code 1 wraps any text, and 2 and 3 are fixed login and logout
 * failures.
 */
package com.s.plugin.platform.message;

import com.s.core.message.CoreMessage;

/**平台相关的错误码*/
public class Messages extends CoreMessage {
	public static CoreMessage errorMessage(String extend) {
		return new CoreMessage(1, extend);
	}

	public static CoreMessage loginMessage() {
		return new CoreMessage(2, "登录失败");
	}

	public static CoreMessage logoutMessage() {
		return new CoreMessage(3, "注销失败");
	}
}
