/*
 * Once the animation ends, swaps the left domain image to its final drawable.
 */
package com.dalratix.av.htcontroller.activity;

import android.view.animation.Animation;
import android.widget.ImageView;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.utils.AnimationAdapter;

final class DomainLeftAnimationListener extends AnimationAdapter {
    final TargetActivity targetActivity;

    DomainLeftAnimationListener(TargetActivity activity) {
        super();
        this.targetActivity = activity;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The activity's leftDomainAnimDone flag lets the swap happen only on the first animation
        // end while the flag is false. Later ends leave the image alone.
        if(!this.targetActivity.leftDomainAnimDone) {
            ((ImageView)this.targetActivity.findViewById(R.id.imageview_tg_domain_l)).setImageResource(R.drawable.target_img_domain_l);
            this.targetActivity.leftDomainAnimDone = true;
        }
    }
}
