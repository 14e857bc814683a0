package cn.jalmetia.mcity.exceptions;

/**
 * Thrown when no location is known yet.
 */
public class LocationException extends McityException {

    private static final long serialVersionUID = 1L;

    public LocationException(String className, String alertMessage) {
        super(className, alertMessage, null);
    }
}
