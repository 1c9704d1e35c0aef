package app.errors;

/**
 * Thrown when a password cannot be hashed (digest not available on the device).
 */
public class PasswordHashException extends Exception {

    public PasswordHashException(String message, Throwable cause) {
        super(message, cause);
    }
}
