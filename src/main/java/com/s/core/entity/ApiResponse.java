package com.s.core.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A framework server answer, {"errno":0,"errmsg":"","data":{...}}. A body that does not parse, or
 * has no errno, counts as a failure.
 */
public class ApiResponse {
	public boolean success;
	public String errorMessage = "";
	public JSONObject data = new JSONObject();

	public ApiResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			success = json.has("errno") && json.getInt("errno") == 0;
			errorMessage = json.optString("errmsg");
			if(json.optJSONObject("data") != null) {
				data = json.optJSONObject("data");
			}
		}
		catch (JSONException | NullPointerException e) {
			errorMessage = "invalid response: " + response;
		}
	}
}
