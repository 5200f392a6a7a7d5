package com.ixlaren.pharmappsmobile.custom;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Listens to a flip animation and, when it ends, swaps which of the two images is visible: if the
 * first image was showing, the second one is shown instead, and the other way round.
 */
public class DisplayNextView implements Animation.AnimationListener {
    /**
     * Which image the next swap hides. It is flipped after each swap, so successive animation ends
     * alternate between the two images.
     */
    private boolean mIsFirstImage;
    private final ImageView image1;
    private final ImageView image2;

    public DisplayNextView(boolean isFirstImage, ImageView image1, ImageView image2) {
        mIsFirstImage = isFirstImage;
        this.image1 = image1;
        this.image2 = image2;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * The swap is posted rather than done here, because a view's visibility should not change
     * while its animation is still being finished.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        image1.post(new Runnable() {
            @Override
            public void run() {
                // The flag is read when the posted runnable runs, not at the moment the animation
                // ended.
                if (mIsFirstImage) {
                    image1.setVisibility(View.GONE);
                    image2.setVisibility(View.VISIBLE);
                } else {
                    image2.setVisibility(View.GONE);
                    image1.setVisibility(View.VISIBLE);
                }
                mIsFirstImage = !mIsFirstImage;
            }
        });
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
