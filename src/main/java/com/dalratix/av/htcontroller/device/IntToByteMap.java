/*
 * Lookup from int values to byte codes, the reverse of the byte-to-int map: each int from 0 to 26
 * maps to the same byte, except 3 and 9, which have no entry and return null.
 */
package com.dalratix.av.htcontroller.device;

import android.util.SparseArray;

final class IntToByteMap extends SparseArray<Byte>
{
  /**
   * <p>
   * int値とそれに対応するバイト値をマップ化します。
   * </p>
   */
  IntToByteMap()
  {
    put(0,  (byte)0);
    put(1,  (byte)1);
    put(2,  (byte)2);
    put(4,  (byte)4);
    put(5,  (byte)5);
    put(6,  (byte)6);
    put(7,  (byte)7);
    put(8,  (byte)8);
    // Key 9 is skipped, so an int 0 that came from byte 9 comes back here as byte 0.
    put(10,  (byte)10);
    put(11,  (byte)11);
    put(12,  (byte)12);
    put(13,  (byte)13);
    put(14,  (byte)14);
    put(15,  (byte)15);
    put(16,  (byte)16);
    put(17,  (byte)17);
    put(18,  (byte)18);
    put(19,  (byte)19);
    put(20,  (byte)20);
    put(21,  (byte)21);
    put(22,  (byte)22);
    put(23,  (byte)23);
    put(24,  (byte)24);
    put(25,  (byte)25);
    put(26,  (byte)26);
  }
}
