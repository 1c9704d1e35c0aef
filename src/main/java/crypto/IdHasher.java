package crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns device identifiers into stable, non-reversible ids (SHA-256, lower-case hex, 64 chars).
 */
public final class IdHasher {

    private IdHasher() {
    }

    /** The device UID: the Android id joined with the build info (model and hardware). */
    public static String hashDeviceUid(String androidId, String buildInfo) throws NoSuchAlgorithmException {
        return sha256Hex(androidId + ":" + buildInfo);
    }

    /** The ZPA id, from the UDID; callers cut it to fit the CSR name. */
    public static String hashId(String id) throws NoSuchAlgorithmException {
        return sha256Hex(id);
    }

    private static String sha256Hex(String text) throws NoSuchAlgorithmException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
