/*
 * Stores and reads the last connected device address and model number, each in its own private
 * SharedPreferences file, and reads a tracking state from a third file. The getters fall back to
 * defaults when nothing is stored: null for the address, -1 for the model and 0 for the tracking
 * state.
 */
package com.dalratix.av.htcontroller.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class ConnectionPrefs {
   public static String getConnectedAddress(Context context) {
      // Returns null when no address has been saved.
      return context.getSharedPreferences("file_connected_address", Context.MODE_PRIVATE).getString("key_connected_address", null);
   }

   public static void saveConnectedModel(Context context, int model) {
      SharedPreferences.Editor editor = context.getSharedPreferences("file_connected_model", Context.MODE_PRIVATE).edit();
      editor.putInt("key_connected_model", model);
      // commit writes to storage before it returns, unlike apply.
      editor.commit();
      String.format("saveConnectedModel() : KEY_CONNECTED_MODEL[%s]", new Object[]{Integer.valueOf(model)});
   }

   public static void saveConnectedAddress(Context context, String address) {
      SharedPreferences.Editor editor = context.getSharedPreferences("file_connected_address", Context.MODE_PRIVATE).edit();
      editor.putString("key_connected_address", address);
      editor.commit();
      String.format("saveConnectedAddress() : KEY_CONNECTED_ADDRESS[%s]", new Object[]{address});
   }

   /**
    * The value is -1 when no model has been saved.
    */
   public static int getConnectedModel(Context context) {
      return context.getSharedPreferences("file_connected_model", Context.MODE_PRIVATE).getInt("key_connected_model", -1);
   }

   /**
    * Nothing in this class writes this key, so the value is 0 unless other code stores it.
    */
   public static int getTrackingState(Context context) {
      return context.getSharedPreferences("file_tracking_state", Context.MODE_PRIVATE).getInt("key_tracking_state", 0);
   }
}
