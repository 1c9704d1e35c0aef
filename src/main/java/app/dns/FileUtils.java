package app.dns;

import java.io.File;

/**
 * Class for common file related utilities
 */
public class FileUtils {

   /** Check if passed File path exists */
   public static boolean fileExists(String filePath) {
      return new File(filePath).exists();
   }
}
