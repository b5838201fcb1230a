/*
 * Maps the alternate listening menu type to a mode list: 2 gives defaultModeIds, 0 gives
 * emptyModeIds and 3 gives altModeIds.
 */
package com.dalratix.av.htcontroller.utils;

import android.util.SparseArray;

final class ListeningModeAltMap extends SparseArray {
   final ListeningModeTable owner;

   ListeningModeAltMap(ListeningModeTable table) {
      this.owner = table;
      this.put(2, this.owner.defaultModeIds);
      this.put(0, this.owner.emptyModeIds);
      this.put(3, this.owner.altModeIds);
   }
}
