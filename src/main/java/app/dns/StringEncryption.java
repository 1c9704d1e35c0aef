/*
 * Encrypts and decrypts strings with AES in CBC mode, under a key derived from a password by
 * PBKDF2. encrypt draws a fresh random salt and IV, derives a 256-bit key, and emits salt, IV and
 * ciphertext as Base64 joined by ']'. decrypt splits that text, re-derives the same key from the
 * stored salt and reverses the cipher. Both return an empty string when the crypto step fails.
 */
package app.dns;

import android.util.Base64;

import com.landeto.Logger.ZLogger;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class to hold encryption related methods
 */
public class StringEncryption {
   private static final String TAG = "StringEncryption";
   // CIPHER VERSION SPEC: AES_256 method and PBKDF2 key derivation function
   private static final String CBC_CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
   private static final String KEY_DERIVATION_FUNCTION = "PBKDF2WithHmacSHA1";
   private static final int CIPHER_KEY_LEN = 256;
   private static final int PKCS5_SALT_LEN = 32;
   private static final int KEY_DERIVATION_FUNCTION_ITERATIONS = 1000;
   private static final SecureRandom random = new SecureRandom();

   // Decrypt the AES string and return a plain string
   public static String decrypt(String encryptedText, String password) {
      // ']' is not in the Base64 alphabet, so well-formed input splits into exactly three parts. A
      // trailing empty field is dropped by split and is rejected here.
      String[] encryptedArr = encryptedText.split("]");
      if (encryptedArr.length != 3) {
         throw new IllegalArgumentException("Invalid encrypted text format");
      }

      // Decoding runs outside the try, so malformed Base64 throws IllegalArgumentException to the
      // caller.
      byte[] salt = decodeBase64(encryptedArr[0]);
      byte[] iv = decodeBase64(encryptedArr[1]);
      byte[] encrypted = decodeBase64(encryptedArr[2]);

      // A null key from a failed derivation makes cipher.init throw below, which ends in the
      // empty-string return.
      SecretKey key = deriveKey(password, salt);

      try {
         Cipher cipher = Cipher.getInstance(CBC_CIPHER_ALGORITHM);
         cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
         // A wrong password or altered data normally fails the padding check here and is logged
         // rather than thrown.
         byte[] decrypted = cipher.doFinal(encrypted);
         return new String(decrypted, StandardCharsets.UTF_8);
      } catch (Exception ex) {
         ZLogger.errorWithStackTrace(TAG, "Exception while decrypting", ex);
      }
      return "";
   }

   // Derive the encryption key using the provided password and salt
   private static SecretKey deriveKey(String password, byte[] salt) {
      try {
         PBEKeySpec keySpec = new PBEKeySpec(
                 password.toCharArray(),
                 salt,
                 KEY_DERIVATION_FUNCTION_ITERATIONS,
                 CIPHER_KEY_LEN
         );
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(KEY_DERIVATION_FUNCTION);
         // The requested length is in bits, so 256 gives a 32-byte AES key.
         byte[] keyBytes = keyFactory.generateSecret(keySpec).getEncoded();
         return new SecretKeySpec(keyBytes, "AES");
      } catch (Exception ex) {
         ZLogger.errorWithStackTrace(TAG, "Exception while deriving key", ex);
      }
      return null;
   }

   // Encrypt the given plain string with the provided password
   public static String encrypt(String plaintext, String password) {
      byte[] salt = generateSalt();
      SecretKey key = deriveKey(password, salt);
      try {
         Cipher cipher = Cipher.getInstance(CBC_CIPHER_ALGORITHM);
         // The IV matches the cipher block, 16 bytes for AES. It must be stored with the
         // ciphertext because decrypt needs it.
         byte[] iv = randomBytes(cipher.getBlockSize());
         cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
         byte[] ciphertext = cipher.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));
         // With a 32-byte salt and a 16-byte IV, the first two fields are 44 and 24 Base64
         // characters long.
         return String.format("%s%s%s%s%s",
                 encodeBase64(salt),
                 "]",
                 encodeBase64(iv),
                 "]",
                 encodeBase64(ciphertext)
         );
      } catch (Exception ex) {
         ZLogger.errorWithStackTrace(TAG, "Exception while encrypting", ex);
      }
      return "";
   }

   // Generate a random salt
   private static byte[] generateSalt() {
      byte[] salt = new byte[PKCS5_SALT_LEN];
      random.nextBytes(salt);
      return salt;
   }

   // Generate a random byte array of the given length
   private static byte[] randomBytes(int length) {
      byte[] bytes = new byte[length];
      random.nextBytes(bytes);
      return bytes;
   }

   // Decode a Base64 string into a byte array
   private static byte[] decodeBase64(String base64String) {
      return Base64.decode(base64String, Base64.NO_WRAP);
   }

   // Encode a byte array into a Base64 string
   private static String encodeBase64(byte[] bytes) {
      return Base64.encodeToString(bytes, Base64.NO_WRAP);
   }
}
