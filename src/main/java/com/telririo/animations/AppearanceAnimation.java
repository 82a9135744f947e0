/*
 * Fades a view from transparent to opaque over the given milliseconds. The view is made VISIBLE as
 * soon as the animation is constructed, before it runs.
 */
package com.telririo.animations;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Makes the view visible and fades it in.
 */
public class AppearanceAnimation extends AlphaAnimation {

    public AppearanceAnimation(View view, int durationMillis) {
        super(0.0f, 1.0f);
        setDuration(durationMillis);
        view.setVisibility(View.VISIBLE);
    }
}
