/*
 * Contract with two methods that each return a String, named for getting data by the GET and the
 * POST method, on top of the POST parameter accessors.
 */
package cn.bj.jalmetia.android.client.data.http.datainterface;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public interface GetDataDataAccessOperation extends HttpConnectAttributeDataAccessOperation {

	public String getDataByGetMethod() throws ClientProtocolException, NullPointerException, IOException;

	public String getDataByPostMethod() throws ClientProtocolException, NullPointerException, IOException;
}
