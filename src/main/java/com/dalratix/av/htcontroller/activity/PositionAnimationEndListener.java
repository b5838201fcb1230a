/*
 * Animation listener that sets the position activity's preset view to GONE when the animation
 * ends, so the view stops taking layout space.
 */
package com.dalratix.av.htcontroller.activity;

import android.view.View;
import android.view.animation.Animation;

import com.dalratix.av.htcontroller.utils.AnimationAdapter;

final class PositionAnimationEndListener
  extends AnimationAdapter
{
  PositionAnimationEndListener(PositionActivity paramPositionActivity)
  {
     activity = paramPositionActivity;
   }
  
  @Override
  public final void onAnimationEnd(Animation paramAnimation)
  {
     activity.presetView.setVisibility(View.GONE);
   }
  
  final PositionActivity activity;
}
