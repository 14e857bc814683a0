/*
 * Wraps a file failure as a McityException, passing the class name, alert message and cause up to
 * the parent constructor.
 */
package cn.jalmetia.mcity.exceptions;

import android.content.Context;

public class FileException extends McityException {

    private static final long serialVersionUID = -3490133595541874885L;

    /**
     * The Context is accepted but not kept or forwarded.
     */
    public FileException(Context context, String className, String alertMessage, Exception e) {
        super(className, alertMessage, e);
    }

    public FileException(String className, String alertMessage, Exception e) {
        super(className, alertMessage, e);
    }
}
