/*
 * Fetches text through the inherited string access operation, choosing GET or POST from
 * httpMethodStr, and parses the whole response as one JSON object.
 */
package cn.bj.jalmetia.android.client.dataservice;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetObjectDataService extends HttpStringDataDataService {

	public HttpGetObjectDataService() {
	}

	public JSONObject getDataObject() throws ClientProtocolException,
			NullPointerException, IOException, JSONException {
		String result;
		if (httpMethodStr.equals("get")) {
			result = this.httpUtil.getDataByGetMethod();
		} else {
			result = this.httpUtil.getDataByPostMethod();
		}

		// Response text that is not a JSON object throws JSONException.
		return new JSONObject(result);
	}

}
