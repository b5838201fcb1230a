package com.dalratix.av.htcontroller.activity;

import android.content.DialogInterface;

import com.dalratix.av.htcontroller.utils.ApplicationCommon;

/**
 * Negative button for IntelliBeam states. It pauses tracking, then passes the shown state to
 * onNegativeDialogClick.
 */
final class NegativeClickListener implements DialogInterface.OnClickListener
{

  NegativeClickListener(IntelliBeamDialog fragment)
  {
    dialogFragment = fragment;
  }
  

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {

        final MainActivity activity = (MainActivity) dialogFragment.getActivity();
      ((ApplicationCommon)activity.appRef.get()).playClickTone();
    activity.onNegativeDialogClick(dialog, dialogFragment.intellibeamState);
  }
  
  final IntelliBeamDialog dialogFragment;
}
