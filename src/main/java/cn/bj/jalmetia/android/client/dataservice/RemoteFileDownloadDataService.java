package cn.bj.jalmetia.android.client.dataservice;

import cn.bj.jalmetia.android.client.data.http.HttpGetFileDataAccessOperation;

import java.io.File;
import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

/**
 * 通过HTTP GET下载远程文件。
 */
public class RemoteFileDownloadDataService extends HttpFileDataDataService {

	/**
	 * 下载文件，下载依赖于URL
	 * 
	 * @param urlStr
	 *            文件下载地址
	 */
	public RemoteFileDownloadDataService(String urlStr) {
		this.urlStr = urlStr;
		// The operation gets the method and access point values as they stand now; later field
		// changes do not reach it.
		httpUtil = new HttpGetFileDataAccessOperation(this.urlStr, httpMethodStr, apnStr);
	}

	/**
	 * 从网络下载文件
	 * 
	 * @param fileNameStr
	 *            下载文件名称
	 * @param fileExtensionsStr
	 *            下载文件后缀名
	 * @return 文件句柄
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws NullPointerException 
	 */
	public File getFile(String fileNameStr, String fileExtensionsStr) throws ClientProtocolException, IOException, NullPointerException{
		// The name and extension are passed through unchanged. The returned file comes from the
		// operation.
		return this.httpUtil.getFileStream(fileNameStr, fileExtensionsStr);
	}
}
