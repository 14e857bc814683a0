package cn.bj.jalmetia.android.client.data.http;

import android.os.Environment;
import cn.bj.jalmetia.android.client.data.http.datainterface.GetFileDataAccessOperation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.params.HttpConnectionParams;

/**
 * Downloads the GET response body into a file in external storage.
 */
public class HttpGetFileDataAccessOperation extends HttpDataAccessOperation implements GetFileDataAccessOperation{

	public HttpGetFileDataAccessOperation(String urlStr,String httpMethodStr,String connectionTypeStr) {
		super(urlStr, httpMethodStr, connectionTypeStr);
	}

	public File getFileStream(String fileNameStr,String fileExtensionsStr) throws ClientProtocolException, NullPointerException, IOException{

		InputStream is = null;

		FileOutputStream fileStream = null;

		File tmpFile = null;

		int size = 0;

		byte[] buf = null;
		
		response = super.getResponse(super.getConnectionTypeStr(),super.getHttpGet());
		
		// Only a 200 response is written to this File and returned; any other status throws.
		tmpFile = new File(Environment.getExternalStorageDirectory(), fileNameStr + "." + fileExtensionsStr);
		
		// 接受响应码为 200 的连接
		if (response.getStatusLine().getStatusCode() == 200) {

			is = response.getEntity().getContent();
			// 新建文件
			fileStream = new FileOutputStream(tmpFile);
			// 开启并创建写入数据流

			buf = new byte[HttpConnectionParams.getSocketBufferSize(super.getHttpParams())];

			try {
				// 循环读取数据并写入文件，直到数据读完
				while (true) {
					// Each read fills at most the 8196-byte buffer; -1 marks end of stream.
					size = is.read(buf);

					if (size == -1) {
						break;
					}
					fileStream.write(buf, 0, size);
				}
			} finally {
				// 关闭文件流
				fileStream.close();
				is.close();
				// After shutdown this client cannot download again; one object serves one file.
				super.getClient().getConnectionManager().shutdown();
			}
		} else {
			// Releases the connection the unread answer holds.
			super.getClient().getConnectionManager().shutdown();
			throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
		}

		// 返回文件
		return tmpFile;
	}

}
