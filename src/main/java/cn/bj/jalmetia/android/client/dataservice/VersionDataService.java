/*
 * Asks a version server whether a newer client exists. The constructor appends versionName, imie
 * and an os tag derived from the SDK level to the URL; getNewVersionUrl fetches it by GET and
 * compares the server's version flag with the caller's code.
 */
package cn.bj.jalmetia.android.client.dataservice;

import android.os.Build;
import android.util.Log;

import cn.bj.jalmetia.android.client.data.http.HttpGetDataStringDataAccessOperation;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionDataService extends HttpStringDataDataService{
	public VersionDataService(String versionUrlStr, String versionNameStr, String imie){
		// Appended directly, so versionUrlStr must already end where a query can continue, such as
		// with '?'.
		this.urlStr=versionUrlStr+"versionName="+versionNameStr+"&imie="+imie+"&os="+this.getSDKName();
		this.httpUtil=new HttpGetDataStringDataAccessOperation(this.urlStr,httpMethodStr,apnStr);   
    }
	/**
	 * 用于返回新版本的下载地址，如没有返回空。
	 */
	public String getNewVersionUrl(int code) throws ClientProtocolException, NullPointerException, IOException, JSONException{
		String result = this.httpUtil.getDataByGetMethod();
		JSONObject myresult=new JSONObject(result);
		int versionCode;
		
		Log.v("ActivityTest","...........................code="+code);
		Log.v("ActivityTest","...........................result="+myresult);
		
		// Example: code 3 with VERSION_FLAG "5" returns the download address; code 5 returns "". A
		// non-numeric flag throws NumberFormatException.
		versionCode = Integer.parseInt(myresult.getString("VERSION_FLAG"));
		if(code<versionCode){
			return myresult.getString("CLIENTDOWNLOADADDRESS");	
		}else{
			return "";
		}
	}
	public String getSDKName(){
		int sdkVersion=Integer.parseInt(Build.VERSION.SDK);
		// Fallback for levels with no case, such as 1 or 10 and above; levels 5 through 9 all give
		// sdk2.0.
		String skdName="sdk1.6";
		switch(sdkVersion){
		case 2:{
			skdName="sdk1.1";
			break;
		}
		case 3:{
			skdName="sdk1.5";
			break;
		}
		case 4:{
			skdName="sdk1.6";
			break;
		}
		case 5:{
			skdName="sdk2.0";
			break;
		}
		case 6:{
			skdName="sdk2.0";
			break;
		}
		case 7:{
			skdName="sdk2.0";
			break;
		}
		case 8:{
			skdName="sdk2.0";
			break;
		}
		case 9:{
			skdName="sdk2.0";
			break;
		}
		default:{
			break;
		}
		}
		return skdName;
	}
}
