/*
 * Table from IntelliBeam state number to the string resource id of the dialog message, filled for
 * states 2 through 15 with the same keys as the title and button tables; IntelliBeamDialog reads
 * it with -1 as the default.
 */
package com.dalratix.av.htcontroller.activity;

import android.util.SparseIntArray;

import com.dalratix.av.htcontroller.R;

final class IntelliBeamExpTitleMap
  extends SparseIntArray
{
  IntelliBeamExpTitleMap()
  {
    put(2, R.string.str_ibdlg_exp_exe);
    put(3, R.string.str_ibdlg_exp_end_comp1);
    put(4, R.string.str_ibdlg_exp_end_comp2);
    put(5, R.string.str_ibdlg_exp_end_chk1);
    put(6, R.string.str_ibdlg_exp_end_chk2);
    put(7, R.string.str_ibdlg_exp_e1);
    put(8, R.string.str_ibdlg_exp_e2);
    put(9, R.string.str_ibdlg_exp_e3);
    put(10, R.string.str_ibdlg_exp_e4);
    put(11, R.string.str_ibdlg_exp_e5);
    put(12, R.string.str_ibdlg_exp_e6);
    put(13, R.string.str_ibdlg_exp_e7);
    put(14, R.string.str_ibdlg_exp_e8);
    put(15, R.string.str_ibdlg_exp_e9);
  }
}
