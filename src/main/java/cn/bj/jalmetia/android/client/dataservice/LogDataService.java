/*
 * Sends one log record by POST and returns the server's JSON reply. The constructor switches the
 * method to post, builds the access operation and stores five form fields on it; writeLogInfo then
 * only triggers the request and parses the answer.
 */
package cn.bj.jalmetia.android.client.dataservice;

import cn.bj.jalmetia.android.client.data.http.HttpGetDataStringDataAccessOperation;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LogDataService extends HttpStringDataDataService {	
	public LogDataService(String urlStr, String imie, String applicationNameStr, String userId, String opertype, String businesstype) throws UnsupportedEncodingException {
		this.urlStr=urlStr;
		// Set before the access operation is built, since the operation receives the method string
		// when it is constructed.
		this.httpMethodStr="post";
		httpUtil=new HttpGetDataStringDataAccessOperation(this.urlStr,httpMethodStr,apnStr);
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("imie",imie)); 
		postParams.add(new BasicNameValuePair("applicationName",applicationNameStr)); 
		
		// Only these three values are URL-encoded as UTF-8; a null one makes URLEncoder throw
		// before any parameters are stored.
		postParams.add(new BasicNameValuePair("userId",URLEncoder.encode(userId, "UTF-8"))); 
		postParams.add(new BasicNameValuePair("opertype", URLEncoder.encode(opertype, "UTF-8"))); 
		postParams.add(new BasicNameValuePair("businesstype", URLEncoder.encode(businesstype, "UTF-8"))); 
		
		this.httpUtil.setPostParams(postParams);
    }

	public JSONObject writeLogInfo()
			throws ClientProtocolException, NullPointerException, IOException,
			JSONException {
		String result = this.httpUtil.getDataByPostMethod();
		return new JSONObject(result);
	}
}
