/*
 * When the arrow animation ends for the first time, swaps in the static target_img_arrow image and
 * sets arrowAnimDone, so later animation ends leave the image untouched.
 */
package com.dalratix.av.htcontroller.activity;

import android.view.animation.Animation;
import android.widget.ImageView;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.utils.AnimationAdapter;

final class TargetArrowAnimationListener extends AnimationAdapter
{
	final TargetActivity activity;

	TargetArrowAnimationListener(TargetActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationEnd(Animation animation)
	{
		if (!this.activity.arrowAnimDone)
		{
			((ImageView)this.activity.findViewById(R.id.imageview_tg_arrow)).setImageResource(R.drawable.target_img_arrow);
			this.activity.arrowAnimDone = true;
		}
	}
}
