package app.hashing;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Puts a password into the form that is hashed: its UTF-8 bytes in Base64, so that any character
 * the user typed reaches the hash the same way on every device.
 */
public final class PasswordCodec {

    private PasswordCodec() {
    }

    public static String encode(String password) {
        return Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
    }
}
