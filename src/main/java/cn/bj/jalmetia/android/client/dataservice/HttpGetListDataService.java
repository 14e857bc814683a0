/*
 * Fetches text through a string access operation and parses it as a JSON array; httpUtil is never
 * set here, so it must be assigned before getDataList runs.
 */
package cn.bj.jalmetia.android.client.dataservice;

import cn.bj.jalmetia.android.client.data.http.datainterface.GetDataDataAccessOperation;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;

public class HttpGetListDataService extends HttpDataService {
	/**
	 * 定义网络访问基础类，提供访问网络的基础方法，并可扩展创建。
	 */
	public GetDataDataAccessOperation httpUtil;

	public JSONArray getDataList() throws ClientProtocolException,
			NullPointerException, IOException, JSONException {
		String result;
		// Exact, case-sensitive match: any other value, "GET" included, takes the POST path.
		if (httpMethodStr.equals("get")) {
			result = this.httpUtil.getDataByGetMethod();
		} else {
			result = this.httpUtil.getDataByPostMethod();
		}

		return new JSONArray(result);
	}
}
