package cn.bj.jalmetia.android.client.dataservice;

/**
 * 网络HTTP服务超类
 */
public class HttpDataService {
	/**
	 * 定义网络访问HTTP地址
	 */
	public String urlStr;
	/**
	 * 定义网络HTTP访问基础方法，默认Get方法
	 */
	public String httpMethodStr = "get";
	/**
	 * 定义网络通信的接入点名称，默认net接入点
	 */
	public String apnStr = "net";

}
