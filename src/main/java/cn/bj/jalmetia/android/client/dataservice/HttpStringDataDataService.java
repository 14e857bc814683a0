/*
 * Adds a public string access operation, which subclasses assign, to the shared HTTP fields.
 */
package cn.bj.jalmetia.android.client.dataservice;

import cn.bj.jalmetia.android.client.data.http.datainterface.GetDataDataAccessOperation;

public class HttpStringDataDataService extends HttpDataService{
	/**
	 * 定义网络访问基础类，提供访问网络的基础方法，并可扩展创建。
	 */
	public GetDataDataAccessOperation httpUtil;
}
