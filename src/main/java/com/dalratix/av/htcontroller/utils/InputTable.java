package com.dalratix.av.htcontroller.utils;

import android.util.SparseArray;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.ParameterManager;

/**
 * Lookup tables for the input menu, in the pattern of DspModeTable. Each per-type list holds eight
 * input ids, one per menu cell, and every id has a row in the settings table.
 */
public final class InputTable {
   /**
    * There are eight menu cells; index i of an id list lines up with cell i.
    */
   private final int[] inputMenuIds = new int[]{R.id.input_menu00, R.id.input_menu01, R.id.input_menu02, R.id.input_menu03, R.id.input_menu04, R.id.input_menu05, R.id.input_menu06, R.id.input_menu07};
   /**
    * Per model type (ParameterManager.modelType). Trailing zeros point at row 0, the hidden cell.
    * 0x0201 is the HDMI group: a tap on it from another cell selects HDMI 1, a tap on it while it
    * is current switches between HDMI 1 and HDMI 2.
    */
   final int[] idZero = new int[]{0x0201, 8, 6, 11, 13, 0, 0, 0};
   final int[] idOne = new int[]{1, 8, 6, 11, 13, 0, 0, 0};
   final int[] idTwo = new int[]{8, 6, 11, 13, 16, 0, 0, 0};
   final int[] idThree = new int[]{1, 2, 3, 5, 8, 6, 11, 13};
   final int[] idFour = new int[]{8, 6, 11, 13, 0, 0, 0, 0};
   final int[] idFive = new int[]{1, 2, 8, 6, 11, 13, 0, 0};
   final int[] idSix = new int[]{0x0201, 3, 8, 6, 11, 13, 16, 0};
   /**
    * Each row: input id, icon, group send value, group name, then three (input, string resource)
    * pairs; input 16 marks an unused pair.
    */
   private final int[][] inputSettings = new int[][]{
      {0, 0, 16, 0, 16, 0, 16, 0, 16, 0},
      {1, R.drawable.icon_hdmi_light, 16, 0, 0, R.string.str_input_line_hdmi1, 16, 0, 16, 0},
      {2, R.drawable.icon_hdmi_light, 16, 0, 1, R.string.str_input_line_hdmi2, 16, 0, 16, 0},
      {3, R.drawable.icon_hdmi_light, 16, 0, 2, R.string.str_input_line_hdmi3, 16, 0, 16, 0},
      {5, R.drawable.icon_bddvd_light, 16, 0, 4, R.string.str_input_func_bddvd, 16, 0, 16, 0},
      {6, R.drawable.icon_bluetooth_light, 16, 0, 5, R.string.str_input_func_bluetooth, 16, 0, 16, 0},
      {8, R.drawable.icon_tv_light, 16, 0, 7, R.string.str_input_func_tv, 16, 0, 16, 0},
      {11, R.drawable.icon_optical_light, 16, 0, 10, R.string.str_input_line_optical, 16, 0, 16, 0},
      {13, R.drawable.icon_analog_light, 16, 0, 12, R.string.str_input_line_analog, 16, 0, 16, 0},
      {16, R.drawable.icon_coaxial_light, 16, 0, 15, R.string.str_input_line_coaxial, 16, 0, 16, 0},
      {0x0201, R.drawable.icon_hdmi_light, 0, R.string.str_input_group_hdmi, 0, R.string.str_input_group_hdmi, 1, R.string.str_input_line_hdmi2, 16, 0}};
   private final SparseArray inputIdCache = new ParamIdMap(this);

   /**
    * A model type with no list, or any type after release, gets idZero.
    */
   public final int[] getInputIds() {
      int[] ids = (int[]) this.inputIdCache.get(ParameterManager.modelType);
      return ids != null ? ids : this.idZero;
   }

   public final int[] getLayoutIds() {
      return this.inputMenuIds;
   }

   public final int[][] getInputSettings() {
      return this.inputSettings;
   }

   public final void release() {
      this.inputIdCache.clear();
   }
}
