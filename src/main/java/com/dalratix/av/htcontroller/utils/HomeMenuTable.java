/*
 * Holds eleven fixed ten-row home menu layouts and the ten home menu view ids, so that row i of a
 * layout lines up with homeMenuIds[i]. Each row is a pair of numbers. getModeTableForModel reads
 * ParameterManager.homeMenuType at the moment of the call: 0 gives layoutModeFive, 1 gives
 * layoutModeTwo, 2 gives layoutModeEight, and any other value gives layoutModeZero.
 */
package com.dalratix.av.htcontroller.utils;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.ParameterManager;

public final class HomeMenuTable {
   private static final int[][] layoutModeZero;
   private static final int[][] layoutModeOne;
   private static final int[][] layoutModeTwo;
   private static final int[][] layoutModeThree;
   private static final int[][] layoutModeFour;
   private static final int[][] layoutModeFive;
   private static final int[][] layoutModeSix;
   private static final int[][] layoutModeSeven;
   private static final int[][] layoutModeEight;
   private static final int[][] layoutModeNine;
   private static final int[][] layoutModeTen;
   private static final int[] homeMenuIds = new int[]{R.id.home_menu01, R.id.home_menu02, R.id.home_menu03, R.id.home_menu04, R.id.home_menu05, R.id.home_menu06, R.id.home_menu07, R.id.home_menu08, R.id.home_menu09, R.id.home_menu10};

   /**
    * The result is a shared static array, so writing into it changes what every later call
    * returns.
    */
   public static int[][] getModeTableForModel() {
      switch(ParameterManager.homeMenuType) {
      case 0:
         return layoutModeFive;
      case 1:
         return layoutModeTwo;
      case 2:
         return layoutModeEight;
      default:
         return layoutModeZero;
      }
   }

   public static int[] getHomeMenuIds() {
      return homeMenuIds;
   }

   static {
      // Layouts are padded at the end with {10, 8} rows. For example, layoutModeFive has rows
      // whose first values are 0, 1, 2 and 4, followed by six {10, 8} rows. A second value of 8
      // appears only in rows whose first value is 10.
      layoutModeZero = new int[][]{{0, 0}, {6, 0}, {1, 0}, {2, 0}, {5, 0}, {3, 0}, {4, 0}, {10, 0}, {10, 8}, {10, 8}};
      layoutModeOne = new int[][]{{0, 0}, {6, 0}, {1, 0}, {2, 0}, {5, 0}, {3, 0}, {4, 0}, {9, 0}, {7, 0}, {10, 0}};
      layoutModeTwo = new int[][]{{0, 0}, {1, 0}, {2, 0}, {3, 0}, {4, 0}, {10, 0}, {10, 8}, {10, 8}, {10, 8}, {10, 8}};
      layoutModeThree = new int[][]{{0, 0}, {1, 0}, {2, 0}, {3, 0}, {4, 0}, {7, 0}, {10, 8}, {10, 8}, {10, 8}, {10, 8}};
      layoutModeFour = new int[][]{{0, 0}, {1, 0}, {2, 0}, {3, 0}, {4, 0}, {9, 0}, {7, 0}, {10, 0}, {10, 8}, {10, 8}};
      layoutModeFive = new int[][]{{0, 0}, {1, 0}, {2, 0}, {4, 0}, {10, 8}, {10, 8}, {10, 8}, {10, 8}, {10, 8}, {10, 8}};
      layoutModeSix = new int[][]{{0, 0}, {1, 0}, {2, 0}, {4, 0}, {7, 0}, {10, 0}, {10, 8}, {10, 8}, {10, 8}, {10, 8}};
      layoutModeSeven = new int[][]{{0, 0}, {1, 0}, {2, 0}, {4, 0}, {9, 0}, {7, 0}, {10, 8}, {10, 8}, {10, 8}, {10, 8}};
      layoutModeEight = new int[][]{{0, 0}, {6, 0}, {1, 0}, {2, 0}, {5, 0}, {4, 0}, {10, 8}, {10, 8}, {10, 8}, {10, 8}};
      layoutModeNine = new int[][]{{0, 0}, {6, 0}, {1, 0}, {2, 0}, {5, 0}, {4, 0}, {7, 0}, {8, 0}, {10, 8}, {10, 8}};
      layoutModeTen = new int[][]{{0, 0}, {6, 0}, {1, 0}, {2, 0}, {5, 0}, {4, 0}, {9, 0}, {7, 0}, {8, 0}, {10, 0}};
   }
}
