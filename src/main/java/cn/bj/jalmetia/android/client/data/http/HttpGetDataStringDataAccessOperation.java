package cn.bj.jalmetia.android.client.data.http;

import cn.bj.jalmetia.android.client.data.http.datainterface.GetDataDataAccessOperation;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.util.EntityUtils;

/**
 * Fetches the response body as text, with the prebuilt GET request or by posting the post
 * parameters as a form.
 */
public class HttpGetDataStringDataAccessOperation extends HttpDataAccessOperation implements GetDataDataAccessOperation {

	public HttpGetDataStringDataAccessOperation(String urlStr, String httpMethodStr, String connectionTypeStr) {
		super(urlStr, httpMethodStr, connectionTypeStr);
	}

	public String getDataByGetMethod() throws ClientProtocolException, NullPointerException, IOException {
		// The object must be built with "get", or getHttpGet returns null.
		response = super.getResponse(super.getConnectionTypeStr(), super.getHttpGet());
		return readResult();
	}

	public String getDataByPostMethod() throws ClientProtocolException, NullPointerException, IOException {
		// The object must be built with "post", or getHttpPost returns null.
		super.getHttpPost().setEntity(new UrlEncodedFormEntity(super.getPostParams(), "UTF-8"));
		response = super.getResponse(super.getConnectionTypeStr(), super.getHttpPost());
		return readResult();
	}

	// Any status other than 200 returns null.
	private String readResult() throws IOException {
		String result = null;
		if (response.getStatusLine().getStatusCode() == 200) {
			result = EntityUtils.toString(response.getEntity(), "UTF-8");
			// After shutdown this client cannot execute again, so one object serves one fetch.
			super.getClient().getConnectionManager().shutdown();
		}
		return result;
	}
}
