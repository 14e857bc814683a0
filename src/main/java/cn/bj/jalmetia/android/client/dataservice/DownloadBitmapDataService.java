/*
 * Downloads one image over HTTP: the constructor builds a bitmap access operation from the given
 * URL and the inherited method and access point values, and getBitmap hands the request to it.
 */
package cn.bj.jalmetia.android.client.dataservice;

import android.graphics.Bitmap;

import cn.bj.jalmetia.android.client.data.http.HttpGetBitmapDataAccessOperation;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

/**
 * 通过HTTP GET下载图片。
 */
public class DownloadBitmapDataService extends HttpBitmapDataDataService{

	/**
	 * 下载图片，下载依赖于URL
	 * @param urlStr 图片下载地址
	 */
	public DownloadBitmapDataService(String urlStr){
		this.urlStr=urlStr;
		// Built after urlStr is set so the operation gets the caller's URL; method and access
		// point stay at the inherited "get" and "net".
		httpUtil=new HttpGetBitmapDataAccessOperation(this.urlStr,httpMethodStr,apnStr);
	}

	/**
	 * 从网络下载图片
	 * @return 图片
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws NullPointerException
	 */
	public Bitmap getBitmap() throws ClientProtocolException, IOException, NullPointerException{
		return this.httpUtil.getBitmapStream();
	}
}
