package app.dns;

import android.util.Log;

import com.landeto.Logger.ZLogger;

import app.json.JsonSerializer;
import app.util.ExceptionFormatter;

/**
 * Json Deserializer/Serializer
 */
public class JsonManager {
   private static final String TAG = "JsonManager";

   /** Deserialize Object from JsonString */
   public static Object fromJson(String jsonString, Class<?> type) {
      try {
         return new JsonSerializer().fromJson(jsonString, type);
      } catch (Exception ex) {
         ZLogger.error(TAG, "Error parsing from Json to Object: " + ex.getLocalizedMessage());
         Log.e(TAG, "Exception: " + ExceptionFormatter.format(ex));
      }
      return null;
   }

   /** Serialize JsonString from Object */
   public static String toJson(Object object) {
      return new JsonSerializer().toJson(object);
   }
}
