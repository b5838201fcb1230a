/*
 * Once the animation ends, swaps the right domain image to its final drawable.
 */
package com.dalratix.av.htcontroller.activity;

import android.view.animation.Animation;
import android.widget.ImageView;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.utils.AnimationAdapter;

final class DomainRightAnimationListener extends AnimationAdapter {
    final TargetActivity targetActivity;

    DomainRightAnimationListener(TargetActivity activity) {
        super();
        this.targetActivity = activity;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The activity's rightDomainAnimDone flag lets the swap happen only on the first animation
        // end while the flag is false. Later ends leave the image alone.
        if(!this.targetActivity.rightDomainAnimDone) {
            ((ImageView)this.targetActivity.findViewById(R.id.imageview_tg_domain_r)).setImageResource(R.drawable.target_img_domain_r);
            this.targetActivity.rightDomainAnimDone = true;
        }
    }
}
