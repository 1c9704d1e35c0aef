/*
 * Wraps Gson to turn JSON text into a typed object and back, using a fresh Gson for each call.
 */
package app.dns;

import android.util.Log;

import com.landeto.Logger.ZLogger;

import com.google.gson.Gson;

import app.util.ExceptionFormatter;

/**
 * Json Deserializer/Serializer
 */
public class JsonManager {
   private static final String TAG = "JsonManager";

   /** Deserialize Object from JsonString */
   public static <T> T fromJson(String jsonString, Class<T> type) {
      try {
         // Parse failures are logged and turned into a null return. toJson has no such guard and
         // lets exceptions through.
         return new Gson().fromJson(jsonString, type);
      } catch (Exception ex) {
         ZLogger.e(TAG, "Error parsing from Json to Object: " + ex.getLocalizedMessage());
         Log.e(TAG, "Exception: " + ExceptionFormatter.format(ex));
      }
      return null;
   }

   /** Serialize JsonString from Object */
   public static String toJson(Object object) {
      return new Gson().toJson(object);
   }
}
