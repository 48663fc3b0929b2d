package com.telriro.sdk.pay.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Alipay's PayTask.pay answer, "resultStatus={9000};memo={...};result={...}", split into its parts.
 */
public class Result {
	// A value runs to the "}" that ends the string or precedes the next ";key={".
	private static final Pattern ITEM = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

	public String resultStatus;
	public String memo;
	public String result;

	public Result(String rawResult) {
		if (rawResult == null) {
			return;
		}
		Matcher m = ITEM.matcher(rawResult.trim());
		while (m.find()) {
			if ("resultStatus".equals(m.group(1))) {
				resultStatus = m.group(2);
			} else if ("memo".equals(m.group(1))) {
				memo = m.group(2);
			} else if ("result".equals(m.group(1))) {
				result = m.group(2);
			}
		}
	}
}
