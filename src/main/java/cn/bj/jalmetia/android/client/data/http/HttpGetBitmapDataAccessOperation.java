/*
 * Executes the prepared GET request and decodes a 200 response body into a Bitmap.
 */
package cn.bj.jalmetia.android.client.data.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.bj.jalmetia.android.client.data.http.datainterface.GetBitmapDataAccessOperation;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.ClientProtocolException;

public class HttpGetBitmapDataAccessOperation extends HttpDataAccessOperation
		implements GetBitmapDataAccessOperation {

	public HttpGetBitmapDataAccessOperation(String urlStr,
			String httpMethodStr, String connectionTypeStr) {
		super(urlStr, httpMethodStr, connectionTypeStr);
	}

	/**
	 * The instance must be built with method "get", since this executes httpGet. A non-200 status
	 * returns null, and so does a body that BitmapFactory cannot decode.
	 */
	public Bitmap getBitmapStream() throws ClientProtocolException,
			NullPointerException, IOException {
		Bitmap tempBitmap = null;

		InputStream is = null;

		response = super.getResponse(super.getConnectionTypeStr(),super.getHttpGet());

		if (response.getStatusLine().getStatusCode() == 200) {
			is = response.getEntity().getContent();
			tempBitmap = BitmapFactory.decodeStream(is);
			is.close();
			// Shuts down the client's connections, so this instance serves one download.
			super.getClient().getConnectionManager().shutdown();
		}

		return tempBitmap;
	}

}
