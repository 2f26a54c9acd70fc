// Stand-in for the UI toolkit's animation listener adapter: an Animation.AnimationListener with
// empty callbacks, so callers override only the ones they need.
package com.garberex.appcompat.animation;

import android.view.animation.Animation;

public abstract class a_2 implements Animation.AnimationListener {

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
