/*
 * Animation listener that makes the position activity's custom view visible as the animation
 * starts, so the view is on screen for the whole animation.
 */
package com.dalratix.av.htcontroller.activity;

import android.view.View;
import android.view.animation.Animation;

import com.dalratix.av.htcontroller.utils.AnimationAdapter;

final class PositionAnimationStartListener
  extends AnimationAdapter
{
  PositionAnimationStartListener(PositionActivity paramPositionActivity)
  {
     activity = paramPositionActivity;
   }
  
  @Override
  public final void onAnimationStart(Animation paramAnimation)
  {
     activity.customView.setVisibility(View.VISIBLE);
   }
  
  final PositionActivity activity;
}
