/*
 * Wraps one Apache DefaultHttpClient set up for a single URL and method, and exposes its parts as
 * public fields with accessors so subclasses can run the request. The constructor builds the
 * client, its retry rule, timeouts and an optional WAP proxy, and prepares an HttpGet or HttpPost.
 * getResponse then executes a request through the proxy or directly. The bitmap subclass stores
 * the result in the shared response field and shuts the connection manager down when done.
 */
package cn.bj.jalmetia.android.client.data.http;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpDataAccessOperation {

	public DefaultHttpClient client;

	public HttpResponse response;

	public HttpEntity entity;

	public HttpParams httpParams;

	public HttpGet httpGet;

	public HttpPost httpPost;

	/**
	 * Set only by the constructor when the connection type is "wap"; otherwise it stays null.
	 */
	public HttpHost proxy;

	public List<NameValuePair> postParams;

	public String connectionTypeStr;

	public String urlStr;

	public String httpMethodStr;

	/*
	 * 
	 * getClient: 获得客户端
	 * 
	 * @param: none
	 * 
	 * @return: DefaultHttpClient - 客户端的实例
	 * 
	 * @throws: none
	 */
	public DefaultHttpClient getClient() {
		return client;
	}

	/*
	 * 
	 * setClient:设置客户端
	 * 
	 * @param: client - DefaultHttpClient
	 * 
	 * @return: void
	 * 
	 * @throws: none
	 */
	public void setClient(DefaultHttpClient client) {
		this.client = client;
	}

	public String getHttpMethodStr() {
		return httpMethodStr;
	}

	public void setHttpMethodStr(String httpMethodStr) {
		this.httpMethodStr = httpMethodStr;
	}

	public HttpResponse getResponse() {
		return response;
	}

	public void setResponse(HttpResponse response) {
		this.response = response;
	}

	public HttpParams getHttpParams() {
		return httpParams;
	}

	public void setHttpParams(HttpParams httpParams) {
		this.httpParams = httpParams;
	}

	public HttpEntity getEntity() {
		return entity;
	}

	public void setEntity(HttpEntity entity) {
		this.entity = entity;
	}

	public String getUrlStr() {
		return urlStr;
	}

	public void setUrlStr(String urlStr) {
		this.urlStr = urlStr;
	}

	public HttpGet getHttpGet() {
		return httpGet;
	}

	public void setHttpGet(HttpGet httpGet) {
		this.httpGet = httpGet;
	}

	public HttpPost getHttpPost() {
		return httpPost;
	}

	public void setHttpPost(HttpPost httpPost) {
		this.httpPost = httpPost;
	}

	public List<NameValuePair> getPostParams() {
		return postParams;
	}

	public void setPostParams(List<NameValuePair> postParams) {
		this.postParams = postParams;
	}

	public HttpHost getProxy() {
		return proxy;
	}

	public void setProxy(HttpHost proxy) {
		this.proxy = proxy;
	}

	public String getConnectionTypeStr() {
		return connectionTypeStr;
	}

	public void setConnectionTypeStr(String connectionTypeStr) {
		this.connectionTypeStr = connectionTypeStr;
	}

	/*
	 * 
	 * HttpDataAccess: 构造函数，获取URL地址和连接类型
	 * 
	 * @param： urlStr - 网络请求地址的字符串 connectionTypeStr - 接入点的类型，是WAP接入还是NET接入
	 * 
	 * @return: void
	 * 
	 * @throws: none
	 */
	public HttpDataAccessOperation(String urlStr, String httpMethodStr,
			String connectionTypeStr) {
		ResponseHandler<byte[]> responseHandler = null;

		HttpRequestRetryHandler retryHandler = null;

		// connectionTypeStr and httpMethodStr must not be null, because both are compared with
		// equals; a null throws NullPointerException.
		this.connectionTypeStr = connectionTypeStr;

		// 实例化客户端
		client = new DefaultHttpClient();

		// 处理数据获得的响应
		responseHandler = new ResponseHandler<byte[]>() {

			public byte[] handleResponse(HttpResponse response)
					throws ClientProtocolException, IOException {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					return EntityUtils.toByteArray(entity);
				} else {
					return null;
				}
			}

		};

		// 设置客户端的重试策略，包括最大重试次数、对不能重试的数据的处理
		retryHandler = new HttpRequestRetryHandler() {

			// 判断是否重试请求
			public boolean retryRequest(IOException exception,
					int executionCount, HttpContext context) {

				// Example: a GET that fails with a plain IOException on its first execution (count
				// 1) passes the limit and returns true because it has no entity. The same failure
				// on a POST returns false. Any failure on the fourth execution returns false.
				HttpRequest request = null;

				boolean requestSentRetryEnabled = false;

				// 超过三次不进行获取
				if (executionCount > 3) {
					return false;
				}

				// 服务器无响应时重试
				if (exception instanceof NoHttpResponseException) {
					// Once set to true, this flag is never cleared, so a POST that got no response
					// is still retried.
					requestSentRetryEnabled = true;
				}

				// 遇到SSl安全证书的情况
				if (exception instanceof SSLHandshakeException) {
					return false;
				}

				// 获取当前请求
				request = (HttpRequest) context
						.getAttribute(ExecutionContext.HTTP_REQUEST);

				// 请求不带实体时重试
				if (!(request instanceof HttpEntityEnclosingRequest)) {
					requestSentRetryEnabled = true;
				}

				return requestSentRetryEnabled;
			}

		};

		client.setHttpRequestRetryHandler(retryHandler);

		// These are the client's own params, so the settings below change the client itself.
		httpParams = client.getParams();

		// 设置连接参数

		if (connectionTypeStr.equals("wap")) {

			// WAP access goes through this fixed gateway on port 80, which getResponse reuses.
			proxy = new HttpHost("10.0.0.200", 80);

			httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}

		// 设置连接时间限制、传输时间限制、socket的buffer大小以及是否重定向
		HttpConnectionParams.setConnectionTimeout(httpParams, 20000);

		// Both timeouts are in milliseconds, so each limit is 20 seconds.
		HttpConnectionParams.setSoTimeout(httpParams, 20000);

		// The file download sizes its read buffer from this value.
		HttpConnectionParams.setSocketBufferSize(httpParams, 8196);

		HttpClientParams.setRedirecting(httpParams, true);

		this.httpMethodStr = httpMethodStr;

		this.urlStr = urlStr;

		// 创建请求的实例
		if (httpMethodStr.equals("get")) {
			// Matching is exact and case-sensitive; a method other than "get" or "post" leaves
			// both request fields null.
			httpGet = new HttpGet(urlStr);
		}

		if (httpMethodStr.equals("post")) {
			httpPost = new HttpPost(urlStr);
		}
	}

	/*
	 * 
	 * getResponse: 执行请求并获得响应
	 * 
	 * @param: connectionTypeStr - 接入点的类型 httpMethod - 请求的实例
	 * 
	 * @return: HttpResponse - 响应
	 * 
	 * @throws:@throws ClientProtocolException @throws NullPointerException
	 * @throws IOException
	 */
	public HttpResponse getResponse(String connectionTypeStr,
			HttpUriRequest httpMethod) throws ClientProtocolException,
			NullPointerException, IOException {
		// The connectionTypeStr argument, not the field, chooses the route, and this method
		// returns the response without storing it in the response field.
		HttpResponse response = null;

		if (connectionTypeStr.equals("wap")) {
			// Passes the proxy as the target host, so the request is sent to the WAP gateway.
			response = client.execute(proxy, httpMethod);

		} else {
			response = client.execute(httpMethod);
		}
		return response;
	}

}
