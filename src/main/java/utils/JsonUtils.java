/*
 * Null-tolerant wrappers around JSONObject.put: each typed putter does nothing for a null object
 * and prints any JSONException instead of throwing it. putValue chooses the typed putter from the
 * value's runtime type. (Moved here from json/util, where nothing imported it.)
 */
package utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
   public static void putBoolean(JSONObject obj, String key, boolean value) {
      if (obj != null) {
         try {
            obj.put(key, value);
         } catch (JSONException e) {
            e.printStackTrace();
         }

      }
   }

   public static void putDouble(JSONObject obj, String key, double value) {
      if (obj != null) {
         // org.json rejects NaN and infinite doubles with a JSONException, which is printed here
         // and leaves the key unchanged.
         try {
            obj.put(key, value);
         } catch (JSONException e) {
            e.printStackTrace();
         }

      }
   }

   public static void putInt(JSONObject obj, String key, int value) {
      if (obj != null) {
         try {
            obj.put(key, value);
         } catch (JSONException e) {
            e.printStackTrace();
         }

      }
   }

   public static void putLong(JSONObject obj, String key, long value) {
      if (obj != null) {
         try {
            obj.put(key, value);
         } catch (JSONException e) {
            e.printStackTrace();
         }

      }
   }

   /** Puts a number as its own type (an Integer stays an int, a Double a double), via putValue. */
   public static void putNumber(JSONObject obj, String key, Number value) {
      putValue(obj, key, value);
   }

   public static void putString(JSONObject obj, String key, String value) {
      if (obj != null) {
         try {
            obj.put(key, value);
         } catch (JSONException e) {
            e.printStackTrace();
         }

      }
   }

   public static void putValue(JSONObject obj, String key, Object value) {
      if (obj != null) {
         if (value instanceof String) {
            putString(obj, key, (String)value);
         } else if (value instanceof Integer) {
            putInt(obj, key, (Integer)value);
         } else if (value instanceof Long) {
            putLong(obj, key, (Long)value);
         } else if (!(value instanceof Double) && !(value instanceof Float)) {
            if (value instanceof Boolean) {
               putBoolean(obj, key, (Boolean)value);
            } else {
               // Any other type, including Short, Byte and null, goes to the untyped put; org.json
               // removes the key when the value is null.
               try {
                  obj.put(key, value);
               } catch (JSONException e) {
                  e.printStackTrace();
               }

            }
         } else {
            // Double and Float both arrive here through doubleValue, so a Float is widened: 0.1f,
            // for example, is stored as 0.10000000149011612.
            putDouble(obj, key, ((Number)value).doubleValue());
         }
      }
   }
}
