/*
 * Contract for an HTTP operation that keeps POST parameters and returns its response as a Bitmap.
 */
package cn.bj.jalmetia.android.client.data.http.datainterface;

import android.graphics.Bitmap;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public interface GetBitmapDataAccessOperation extends HttpConnectAttributeDataAccessOperation {

	public Bitmap getBitmapStream() throws ClientProtocolException, NullPointerException, IOException;
}
