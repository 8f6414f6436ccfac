/*
 * Callback pair that receives either a JSON result or an error message.
 */
package com.ok.sdk;

import org.json.JSONObject;

public interface OkListener {

	public abstract void onSuccess(JSONObject jsonObject);

	public abstract void onError(String errorMessage);

}
