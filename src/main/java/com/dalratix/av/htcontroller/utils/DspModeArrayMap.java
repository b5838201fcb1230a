/*
 * Maps a type key to one of the DspModeTable's eight-slot mode id arrays. Types 0 and 5 share
 * dspModeKeys, and types 1 and 4 share defaultModeIds.
 */
package com.dalratix.av.htcontroller.utils;

import android.util.SparseArray;

final class DspModeArrayMap extends SparseArray {
   final DspModeTable owner;

   DspModeArrayMap(DspModeTable table) {
      this.owner = table;
      this.put(5, this.owner.dspModeKeys);
      this.put(0, this.owner.dspModeKeys);
      this.put(1, this.owner.defaultModeIds);
      this.put(2, this.owner.emptyModeIds);
      this.put(3, this.owner.dtsModeIds);
      this.put(4, this.owner.defaultModeIds);
   }
}
