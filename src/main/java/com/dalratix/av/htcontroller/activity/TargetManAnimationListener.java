/*
 * When the man animation ends for the first time, swaps in the static target_man image and sets
 * manAnimDone, so any later animation end leaves the image untouched.
 */
package com.dalratix.av.htcontroller.activity;

import android.view.animation.Animation;
import android.widget.ImageView;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.utils.AnimationAdapter;

final class TargetManAnimationListener extends AnimationAdapter
{
	final TargetActivity activity;

	TargetManAnimationListener(TargetActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationEnd(Animation animation)
	{
		if (!this.activity.manAnimDone)
		{
			((ImageView)this.activity.findViewById(R.id.imageview_tg_man)).setImageResource(R.drawable.target_man);
			this.activity.manAnimDone = true;
		}
	}
}
