/*
 * Maps keys 0 through 6 to the InputTable's idZero through idSix values, filled at construction.
 * SparseArray keeps its keys sorted, so key 4 being put last does not affect lookups.
 */
package com.dalratix.av.htcontroller.utils;

import android.util.SparseArray;

final class ParamIdMap extends SparseArray {
   final InputTable owner;

   ParamIdMap(InputTable table) {
      this.owner = table;
      this.put(0, this.owner.idZero);
      this.put(1, this.owner.idOne);
      this.put(2, this.owner.idTwo);
      this.put(3, this.owner.idThree);
      this.put(5, this.owner.idFive);
      this.put(6, this.owner.idSix);
      this.put(4, this.owner.idFour);
   }
}
