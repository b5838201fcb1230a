/*
 * Formats without throwing: a null format gives an empty string, and a format that fails to apply
 * returns the format string unchanged.
 */
package com.dalratix.av.htcontroller.utils;

public final class SafeFormat {
   public static String formatSafely(String format, Object... args) {
      String result = format;

      try {
         if(format != null) {
            result = String.format(format, args);
         } else {
            result = "";
         }
      } catch (Exception e) {
         ;
      }

      return result;
   }
}
