/*
 * Maps the listening menu type to a mode list: 0 gives the all-zero list, 1 gives the list that
 * begins with 513, and 2 gives the defaults.
 */
package com.dalratix.av.htcontroller.utils;

import android.util.SparseArray;

final class ListeningModeDefaultMap extends SparseArray {
   final ListeningModeTable owner;

   ListeningModeDefaultMap(ListeningModeTable table) {
      this.owner = table;
      this.put(0, this.owner.emptyModeIds);
      this.put(1, this.owner.stereoModeIds);
      this.put(2, this.owner.defaultModeIds);
   }
}
