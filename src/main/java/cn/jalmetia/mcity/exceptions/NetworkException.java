package cn.jalmetia.mcity.exceptions;

import android.content.Context;

/**
 * Thrown by McityApi when a request fails. The context argument is not kept.
 */
public class NetworkException extends McityException {

    private static final long serialVersionUID = 1L;

    public NetworkException(Context context, String className, String alertMessage, Exception e) {
        super(className, alertMessage, e);
    }
}
