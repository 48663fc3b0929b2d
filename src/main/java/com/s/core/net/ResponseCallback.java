package com.s.core.net;

public interface ResponseCallback {
	/**The body of a 2xx answer.*/
	void onSuccess(String response);

	/**The HTTP status of any other answer, or -1 when no answer came.*/
	void onFailure(int code, String error);
}
