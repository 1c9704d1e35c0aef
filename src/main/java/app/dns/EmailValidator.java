package app.dns;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Email validator
 */

public class EmailValidator {

   /**
    * extractDomain
    * @param loginEmail login email
    * @return domain extracted
    */
   public String extractDomain(String loginEmail) {
      if (TextUtils.isEmpty(loginEmail)) {
         return null;
      } else {
         String[] parts = loginEmail.split("@");
         return parts.length > 1 ? parts[1] : parts[0];
      }
   }

   /**
    * isValidEmail
    * @param loginEmail login email
    * @return true if valid, false otherwise
    */
   public boolean isValidEmail(String loginEmail) {
      if (loginEmail == null) {
         return false;
      }
      String[] parts = loginEmail.split("@");
      //Contains expected @ and it has non-zero length prefix and suffix
      if ((parts.length != 2) ||
              parts[0].isEmpty() ||
              parts[1].isEmpty()) {
         return false;
      }
      //Check the whole address against the email pattern
      String    domain = "^[a-zA-Z0-9_+!&*-]+(?:\\.[a-zA-Z0-9_+&*-]+)*@(?:[a-zA-Z0-9_-]+\\.)+[a-zA-Z]{1,15}$";
      Pattern   pattern = Pattern.compile(domain);
      Matcher   matcher = pattern.matcher(loginEmail);
      return matcher.matches();
   }
}
