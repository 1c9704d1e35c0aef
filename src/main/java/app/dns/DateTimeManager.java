/*
 * Converts timestamps between epoch numbers, an ISO-like text form and a 12-hour display form, and
 * builds date strings relative to now. The formatting methods catch every exception, log it and
 * return an empty string. Each call makes its own SimpleDateFormat, so no formatter is shared
 * between threads.
 */
package app.dns;

import android.util.Log;

import com.landeto.Logger.ZLogger;

import app.util.ExceptionFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Class to handle Date Time
 */
public class DateTimeManager {
   private static final String TAG = "DateTimeManager";

   /** Format Date Time String from EpochMicros */
   public static String formatEpochMicros(String epochMicros) {
      try {
         SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a MMM dd, yyyy", Locale.getDefault());
         // Micros are truncated to millis, so "1500000" becomes 1500 ms. A non-numeric string
         // throws and yields "".
         return sdf.format(new Date(TimeUnit.MICROSECONDS.toMillis(Long.parseLong(epochMicros))));
      } catch (Exception ex) {
         ZLogger.e(TAG, "Error converting Epoch Microseconds To Date Time: " + ex.getLocalizedMessage());
         Log.e(TAG, "Exception: " + ExceptionFormatter.format(ex));
      }
      return "";
   }

   /** Format Date Time String from EpochSeconds */
   public static String formatEpochSeconds(String epochMicros) {
      try {
         SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a MMM dd, yyyy", Locale.getDefault());
         // The input is taken as seconds and multiplied by 1000, so "90" gives 90000 ms.
         return sdf.format(new Date(Long.parseLong(epochMicros) * 1000));
      } catch (Exception ex) {
         ZLogger.e(TAG, "Error converting Epoch Seconds To Date Time: " + ex.getLocalizedMessage());
         Log.e(TAG, "Exception: " + ExceptionFormatter.format(ex));
      }
      return "";
   }

   /** Format Date Time String from DateTime string */
   public static String formatDateTimeString(String dateTimeStr) {
      try {
         // Expects the form that getCurrentDateTime produces, with a numeric zone offset such as
         // +0000 after the millis.
         SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
         Date date = sdf.parse(dateTimeStr);
         sdf = new SimpleDateFormat("hh:mm a MMM dd, yyyy", Locale.getDefault());
         return sdf.format(date);
      } catch (Exception ex) {
         ZLogger.e(TAG, "Error converting Date Time to Date String: " + ex.getLocalizedMessage());
         Log.e(TAG, "Exception: " + ExceptionFormatter.format(ex));
      }
      return "";
   }

   /** Get Date after N Days */
   public static String getDateAfterDays(int days) {
      Calendar c = Calendar.getInstance();
      // Negative days move backwards, and the calendar rolls over month and year ends.
      c.add(Calendar.DATE, days);
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
      return sdf.format(c.getTime());
   }

   /** Get Current Date & Time */
   public static String getCurrentDateTime() {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
      return sdf.format(Calendar.getInstance().getTime());
   }

   /** Get Zero Date (calendar date set to year 0, month 0, day 0) */
   public static String getZeroDate() {
      Calendar c = Calendar.getInstance();
      // Day 0 is normalized by the lenient calendar to the last day of the previous month. The
      // current time of day is kept.
      c.set(0,0,0);
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
      return sdf.format(c.getTime());
   }
}
