/*
 * Callback that sendData invokes with the parsed response when the server reports success.
 */
package com.s.core.analytics;

import com.s.core.entity.ApiResponse;

public interface SAnalyticsListener {
	void onSuccess(ApiResponse apiResponse);
}
