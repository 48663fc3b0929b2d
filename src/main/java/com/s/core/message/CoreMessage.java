package com.s.core.message;

import java.util.HashMap;
import java.util.Map;

/**An error reported to the game: a code and its detail text.*/
public class CoreMessage {
	public int code;
	public String extend;

	public CoreMessage() {
	}

	public CoreMessage(int code, String extend) {
		this.code = code;
		this.extend = extend;
	}

	public Map<String, String> toResult() {
		Map<String, String> result = new HashMap<String, String>();
		result.put("code", String.valueOf(code));
		result.put("extend", extend);
		return result;
	}
}
