/*
 * Table from IntelliBeam state number to the string resource id of the dialog title, for states 2
 * through 15; IntelliBeamDialog looks it up with a default of -1, which makes it skip setting a
 * title.
 */
package com.dalratix.av.htcontroller.activity;

import android.util.SparseIntArray;

import com.dalratix.av.htcontroller.R;

final class IntelliBeamTitleMap
  extends SparseIntArray
{
  IntelliBeamTitleMap()
  {
    put(2, R.string.str_ibdlg_title_exe);
    put(3, R.string.str_ibdlg_title_end_comp1);
    put(4, R.string.str_ibdlg_title_end_comp2);
    put(5, R.string.str_ibdlg_title_end_chk1);
    put(6, R.string.str_ibdlg_title_end_chk2);
    put(7, R.string.str_ibdlg_title_e1);
    put(8, R.string.str_ibdlg_title_e2);
    put(9, R.string.str_ibdlg_title_e3);
    put(10, R.string.str_ibdlg_title_e4);
    put(11, R.string.str_ibdlg_title_e5);
    put(12, R.string.str_ibdlg_title_e6);
    put(13, R.string.str_ibdlg_title_e7);
    put(14, R.string.str_ibdlg_title_e8);
    put(15, R.string.str_ibdlg_title_e9);
  }
}
