/*
 * Adds a public bitmap access operation, assigned by subclasses, to the shared HTTP fields.
 */
package cn.bj.jalmetia.android.client.dataservice;

import cn.bj.jalmetia.android.client.data.http.datainterface.GetBitmapDataAccessOperation;

public class HttpBitmapDataDataService extends HttpDataService {
	/**
	 * 定义网络访问接口。封装HTTP访问操作中可能包含的功能。
	 */
	public GetBitmapDataAccessOperation httpUtil;
}
