package com.dalratix.av.htcontroller.activity;

import android.content.DialogInterface;

import com.dalratix.av.htcontroller.utils.ApplicationCommon;

/**
 * Negative button for IntelliBeam states. It plays the click tone, then passes the shown state to
 * onStandbyDialogClick.
 */
final class NegativeClickListener implements DialogInterface.OnClickListener
{

  NegativeClickListener(IntelliBeamDialog paramIntelliBeamDialog)
  {
    dialogFragment = paramIntelliBeamDialog;
  }
  

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {

        final MainActivity activity = (MainActivity) dialogFragment.getActivity();
      ((ApplicationCommon)activity.appRef.get()).playClickTone();
    activity.onStandbyDialogClick(paramDialogInterface, dialogFragment.intellibeamState);
  }
  
  final IntelliBeamDialog dialogFragment;
}
