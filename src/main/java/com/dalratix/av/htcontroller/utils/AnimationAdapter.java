package com.dalratix.av.htcontroller.utils;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener with empty methods; listeners override the ones they need.
 */
public class AnimationAdapter implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
