package cn.jalmetia.mcity.exceptions;

/**
 * Base of the app's own checked exceptions. The second argument is the message shown to the user,
 * e.g. "网络连错错误，请重试".
 */
public class McityException extends Exception {

    private static final long serialVersionUID = 1L;

    private String alertMessage;

    public McityException(String className, String alertMessage, Exception e) {
        super("[" + className + "] " + alertMessage, e);
        this.alertMessage = alertMessage;
    }

    public String getAlertMessage() {
        return alertMessage;
    }
}
