/*
 * Checked exception that carries only a message string.
 */
package cn.bj.jalmetia.android.client.data.exception;

public class DataException extends Exception {
	
	public DataException(String message) throws NullPointerException{
		super(message);
	}

}
