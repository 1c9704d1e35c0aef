package app.hashing;

import app.errors.PasswordHashException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 over the salt followed by the text, as lower-case hex. Used to check a typed password
 * against the server's profile password hash, which is made with the policy's password key.
 */
public class SaltedHasher {

    private final String salt;

    public SaltedHasher(String salt) {
        this.salt = salt != null ? salt : "";
    }

    public String hash(String text) throws PasswordHashException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt.getBytes(StandardCharsets.UTF_8));
            byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new PasswordHashException("SHA-256 not available", e);
        }
    }
}
