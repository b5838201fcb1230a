/*
 * Maps a type key to a button height dimension resource: type 0 gets the normal height and type 1
 * the low height.
 */
package com.dalratix.av.htcontroller.utils;

import android.util.SparseIntArray;

import com.dalratix.av.htcontroller.R;

final class DspButtonHeightMap extends SparseIntArray {
   final DspModeTable owner;

   DspButtonHeightMap(DspModeTable table) {
      this.owner = table;
      this.put(0, R.dimen.dim_dsp_button_height);
      this.put(1, R.dimen.dim_dsp_button_height_low);
   }
}
