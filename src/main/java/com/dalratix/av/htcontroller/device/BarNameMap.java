/*
 * Fixed lookup from int keys to one of four bracketed labels, filled once in the constructor; keys
 * 3 and 9 have no entry, so get returns null for them.
 */
package com.dalratix.av.htcontroller.device;

import android.util.SparseArray;

final class BarNameMap extends SparseArray<String>
{
  /**
   * Keys need not be put in order, because SparseArray keeps them sorted.
   */
  BarNameMap()
  {
    put(1,  "[Bar1]");
    put(2,  "[Bar1]");
    put(4,  "[Bar1]");
    put(5,  "[Bar1]");
    put(6,  "[Bar1]");
    put(7,  "[Bar2]");
    put(8,  "[Bar2]");
    put(10,  "[Bar2]");
    put(11,  "[Bar2]");
    put(12,  "[Base]");
    put(13,  "[Base]");
    put(14,  "[Rack]");
    put(15,  "[Rack]");
    put(16,  "[Bar2]");
    put(17,  "[Bar1]");
    put(18,  "[Bar1]");
    put(19,  "[Base]");
    put(20,  "[Base]");
    put(21,  "[Bar1]");
    put(22,  "[Bar1]");
    put(23,  "[Bar1]");
    put(24,  "[Bar1]");
    put(25,  "[Bar1]");
    put(26,  "[Bar1]");
  }
}
