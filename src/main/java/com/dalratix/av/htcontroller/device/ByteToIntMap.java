/*
 * Lookup from byte codes to int values, mostly the same number; byte 3 has no entry, so get
 * returns null, and unboxing that into an int would throw.
 */
package com.dalratix.av.htcontroller.device;

import java.util.HashMap;

final class ByteToIntMap extends HashMap<Byte, Integer>
{
  /**
   * <p>
   * バイト値とそれに対応するint値をマップ化します。
   * </p>
   */
  ByteToIntMap()
  {
    put((byte)0, 0);
    put((byte)1, 1);
    put((byte)2, 2);
    put((byte)4, 4);
    put((byte)5, 5);
    put((byte)6, 6);
    put((byte)7, 7);
    put((byte)8, 8);
    // Byte 9 maps to 0, not 9, so a round trip through the int-to-byte lookup gives back byte 0.
    put((byte)9, 0);
    put((byte)10, 10);
    put((byte)11, 11);
    put((byte)12, 12);
    put((byte)13, 13);
    put((byte)14, 14);
    put((byte)15, 15);
    put((byte)16, 16);
    put((byte)17, 17);
    put((byte)18, 18);
    put((byte)19, 19);
    put((byte)20, 20);
    put((byte)21, 21);
    put((byte)22, 22);
    put((byte)23, 23);
    put((byte)24, 24);
    put((byte)25, 25);
    put((byte)26, 26);
  }
}
