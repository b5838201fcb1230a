/*
 * Table from IntelliBeam state number to three string resource ids for the positive, neutral and
 * negative dialog buttons, where -1 leaves that button out.
 */
package com.dalratix.av.htcontroller.activity;

import android.util.SparseArray;

import com.dalratix.av.htcontroller.R;

final class IntelliBeamButtonMap
  extends SparseArray
{
  /**
   * Only states 2 through 15 are filled, and IntelliBeamDialog gets null for any other state, so
   * it shows no buttons. State 7 alone has all three buttons, while states 5 and 6 have only a
   * positive button and no cancel.
   */
  IntelliBeamButtonMap()
  {
    put(2, new int[] { -1, -1, R.string.str_ibdlg_btn_cancel });
    put(3, new int[] { R.string.str_ibdlg_btn_setup, -1, R.string.str_ibdlg_btn_cancel });
    put(4, new int[] { R.string.str_ibdlg_btn_setup, -1, R.string.str_ibdlg_btn_cancel });
    put(5, new int[] { R.string.str_ibdlg_btn_complete, -1, -1 });
    put(6, new int[] { R.string.str_ibdlg_btn_complete, -1, -1 });
    put(7, new int[] { R.string.str_ibdlg_btn_continue, R.string.str_ibdlg_btn_reset, R.string.str_ibdlg_btn_cancel });
    put(8, new int[] { -1, -1, R.string.str_ibdlg_btn_cancel });
    put(9, new int[] { -1, -1, R.string.str_ibdlg_btn_cancel });
    put(10, new int[] { -1, -1, R.string.str_ibdlg_btn_cancel });
    put(11, new int[] { -1, -1, R.string.str_ibdlg_btn_cancel });
    put(12, new int[] { -1, -1, R.string.str_ibdlg_btn_cancel });
    put(13, new int[] { -1, -1, R.string.str_ibdlg_btn_shutdown });
    put(14, new int[] { -1, -1, R.string.str_ibdlg_btn_cancel });
    put(15, new int[] { -1, -1, R.string.str_ibdlg_btn_cancel });
  }
}
