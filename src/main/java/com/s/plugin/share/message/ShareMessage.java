/*
 * Wraps the given text as the extend value of a CoreMessage with error code 11.
 */
package com.s.plugin.share.message;

import com.s.core.message.CoreMessage;

/**分享相关的错误码*/
public class ShareMessage extends CoreMessage {
	public static CoreMessage create(String extend) {
		return new CoreMessage(11, extend);
	}
}
