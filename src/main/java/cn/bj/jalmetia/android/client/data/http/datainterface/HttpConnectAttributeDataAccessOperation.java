/*
 * Lets callers read and replace the list of name-value pairs kept for a POST request.
 */
package cn.bj.jalmetia.android.client.data.http.datainterface;

import java.util.List;

import org.apache.http.NameValuePair;

public interface HttpConnectAttributeDataAccessOperation {
	
	public List<NameValuePair> getPostParams();
	
	public void setPostParams(List<NameValuePair> postParams);
}
