/*
 * Fades a view from opaque to transparent over the given milliseconds. A listener hides the view
 * when the fade ends. An alpha animation does not change the view's own alpha, so without that
 * listener the view would reappear fully opaque after the fade.
 */
package com.telririo.animations;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fades the view out and leaves it INVISIBLE.
 */
public class DisappearanceAnimation extends AlphaAnimation {

    public DisappearanceAnimation(final View view, int durationMillis) {
        super(1.0f, 0.0f);
        setDuration(durationMillis);
        setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE keeps the view's space in the layout, unlike GONE.
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
