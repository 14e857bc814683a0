/*
 * Contract for an HTTP operation that returns a File, given a file name and an extension.
 */
package cn.bj.jalmetia.android.client.data.http.datainterface;

import java.io.File;
import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public interface GetFileDataAccessOperation extends HttpConnectAttributeDataAccessOperation {

	public File getFileStream(String fileNameStr,String fileExtensionsStr) throws ClientProtocolException, NullPointerException, IOException;
}
