/*
 * Sends multipart form POST requests to the app's server and parses the replies as JSON. Each
 * public json* method appends its action and values to a shared parameter list. getJSON then adds
 * the mobile tag, posts the whole list to the address built by getServerURL, and returns the
 * parsed object or null. Only reset clears the list, so entries from earlier requests on the same
 * instance are sent again. isAjaxSuccess judges a parsed reply by its status field.
 */
package com.dorremex.multimediaplayer.helpers;

import com.dorremex.multimediaplayer.library.Res;
import com.dorremex.multimediaplayer.objects.ObjectWebParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebFunctionsManager {
	private static final String ACTION_CHECK_VERSION = "check_version";
	private static final String ACTION_FEEDBACK = "feedback";

	public static final String AJAX_MOBILE_TAG = "ajax_mobile_tag";
	public static final String AJAX_ACTION_TAG = "ajax_action_tag";

	public static final String AJAX_LIST = "ajax_list";
	public static final String AJAX_OBJ = "ajax_obj";
	public static final String AJAX_OBJ_SINGLE = "ajax_obj_single";

	/**
	 * Replies carry an integer under this key. Of the status codes below, isAjaxSuccess counts
	 * only 1 as success.
	 */
	public static final String AJAX_STATUS = "ajax_status";
	public static final int AJAX_STATUS_SUCCESS = 1;
	public static final int AJAX_STATUS_WARNING = 2;
	public static final int AJAX_STATUS_ERROR = 0;
	public static final int AJAX_STATUS_DELETE = 99;

	public static final String AJAX_MESSAGE = "ajax_message";
    public static final String AJAX_STATUS_SUCCESS_LABEL = "success";
    public static final String AJAX_STATUS_ERROR_LABEL = "error";

    public static final int SERVER_CHECK_URL_RESPONSE = 0;
	public static final int SERVER_MOBILE_FUNCTIONS = 10;
	/** System property holding the server's base address, ending in "/". */
	public static final String SERVER_URL_PROPERTY = "multimediaplayer.server";

	/**
	 * Parameters accumulate here in call order and are sent as form fields in that same order.
	 */
	private List<ObjectWebParams> params = null;

	public WebFunctionsManager() {
		reset();
	}

	public void reset() {
		params = new ArrayList<>();
	}

	private void debugParams(JSONObject json) {
		Res.logger("------------- JSON DEBUGGER -------------");
		for (int i = 0; i < params.size(); i++) {
			// Logs every parameter that was sent, then the reply, for each parsed response.
			Res.logger("param: " + params.get(i).getKey() + " => " + params.get(i).getValue());
		}
		Res.logger("json response: " + json.toString());
	}

	private void setJSONAction(String action) {
		params.add(new ObjectWebParams(AJAX_ACTION_TAG, action));
	}

	private void setJSONValue(String key, String value) {
		params.add(new ObjectWebParams(key, value));
	}

	public static String getServerURL(int action) {
		String baseUrl = "https://media-host.example/multimediaplayer/admin/res/";
		// The setting points the app at another server, e.g. one on this machine.
		baseUrl = System.getProperty(SERVER_URL_PROPERTY, baseUrl);
		// The path is appended to the base, so the base must end in "/". An action other than the
		// two cases leaves the URL ending in "php/" alone.
		String url = "php/";

		switch (action) {
			case SERVER_CHECK_URL_RESPONSE:
				url += "functions-check-url-response.php";
				break;
			case SERVER_MOBILE_FUNCTIONS:
				url += "functions-mobile.php";
				break;
		}

		return baseUrl + url;
	}

    public static boolean isAjaxSuccess(JSONObject json) {
        // Starts at 0, the error code. A missing status, a non-integer status or a null reply
        // therefore all yield false, and so does a warning status of 2.
        int val = 0;
        if (json != null) {
            try {
                if (json.has(WebFunctionsManager.AJAX_STATUS)) {
                    val = json.getInt(WebFunctionsManager.AJAX_STATUS);
                }
            } catch (JSONException e) {
            }
        }
        return val != WebFunctionsManager.AJAX_STATUS_SUCCESS ? false : true;
    }

	private JSONObject getJSON(int action) {
		// Added on every call. A second request on the same instance without reset sends this tag
		// twice, along with the earlier action.
		setJSONValue(AJAX_MOBILE_TAG, String.valueOf(1));
		JSONObject jsonResponse = null;
		try {
			OkHttpClient client = new OkHttpClient();
			MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
			bodyBuilder.setType(MultipartBody.FORM);
			for (int i = 0, size = params.size(); i < size; i++) {
				ObjectWebParams webParams = params.get(i);
				bodyBuilder.addFormDataPart(webParams.getKey(), webParams.getValue());
			}

			Request request = new Request.Builder()
					.url(getServerURL(action))
					.post(bodyBuilder.build())
					.build();

			// execute() is synchronous and blocks the calling thread until the reply arrives.
			Response response = client.newCall(request).execute();

			if (response != null) {
				// The response body can be read only once, so it is kept as a string for both the
				// check and the parse.
				String json = response.body().string();
				// A JSON array passes this check, but the next line then throws JSONException.
				// That exception is caught and logged, and null is returned.
				if (isJSONValid(json)) {
					jsonResponse = new JSONObject(json);
					debugParams(jsonResponse);
				}
			}
		} catch (JSONException jsone) {
			Res.logger("getJSON ex " + jsone.toString());
		} catch (IOException e) {
			Res.logger("getJSON io ex " + e.toString());
		}
		// Null when the request fails with an I/O error, when the body is not JSON, or when the
		// body is a JSON array.
		return jsonResponse;
	}

	private static boolean isJSONValid(String json) {
		try {
			new JSONObject(json);
		} catch (JSONException ex) {
			try {
				// Tried only when the object parse fails. The method returns false only if both
				// parses fail.
				new JSONArray(json);
			} catch (JSONException jex) {
				return false;
			}
		}
		return true;
	}

	public JSONObject jsonAppVersion() {
		setJSONAction(ACTION_CHECK_VERSION);
		return getJSON(SERVER_MOBILE_FUNCTIONS);
	}

	public JSONObject jsonPostFeedback(String details, String extra, String email) {
		setJSONAction(ACTION_FEEDBACK);
		// The form keys reuse the database column names: the email goes under the name column and
		// the details under the value column.
		setJSONValue(DatabaseHandler.COL_NAME, email);
		setJSONValue(DatabaseHandler.COL_VALUE, details);
		setJSONValue(DatabaseHandler.COL_EXTRA, extra);
		return getJSON(SERVER_MOBILE_FUNCTIONS);
	}
}
