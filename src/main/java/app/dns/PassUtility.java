package app.dns;

import android.util.Log;

import com.landeto.Logger.ZLogger;

import app.errors.PasswordHashException;
import app.hashing.PasswordCodec;
import app.hashing.SaltedHasher;
import app.util.ExceptionFormatter;
import app.text.HtmlUnescaper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Class for common password related utilities
 */

public class PassUtility {
   private static final String TAG = "PassUtility";

   /**
    * Unescape HTML string
    * @param str string to be unescaped
    * @return unescaped string
    */
   public static String unescapeHtml(String str) {
      try {
         return HtmlUnescaper.unescape(str);
      } catch (Exception ex) {
         ZLogger.e(TAG, "Error converting escape html string to string: " + ex.getLocalizedMessage());
         Log.e(TAG, "Exception: " + ExceptionFormatter.format(ex));
      }
      return "";
   }

   /**
    * Generate the SHA-256 hash of the passed string as hex
    * @param str to generate the hash from
    * @return generated hash
    */
   public static String sha256Hex(String str) {
      try {
         MessageDigest digest = MessageDigest.getInstance("SHA-256");
         byte[] hash = digest.digest(str.getBytes());
         StringBuilder hexString = new StringBuilder();
         for (byte b : hash) {
            String hex = Integer.toHexString(0xff & b);
            if (hex.length() == 1) hexString.append('0');
            hexString.append(hex);
         }

         return hexString.toString();
      } catch (NoSuchAlgorithmException ex) {
         ZLogger.e(TAG, "Error converting escape html string to string: " + ex.getLocalizedMessage());
         return "";
      }
   }

   /**
    * Generate the Salted Password Hash from the passed string
    * @param unescapedPassword password string
    * @param salt Salt value
    * @return Hashed password, or null if the password is empty or hashing failed
    */
   public static String hashPassword(String unescapedPassword, String salt) {
      if ((unescapedPassword == null) || (unescapedPassword.isEmpty())) {
         return null;
      }
      String hashedPassword;
      SaltedHasher hasher = new SaltedHasher(salt);
      try {
         hashedPassword = hasher.hash(PasswordCodec.encode(unescapeHtml(unescapedPassword)));
      } catch (PasswordHashException ex) {
         ZLogger.errorWithStackTrace(TAG, "Error converting to salt password hash", ex);
         hashedPassword = null;
      }
      return hashedPassword;
   }
}
