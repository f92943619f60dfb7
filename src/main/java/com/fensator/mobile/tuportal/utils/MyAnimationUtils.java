/*
 * Slides a header view up out of sight or down into place with a TranslateAnimation that moves it
 * by its own current height. After a hide it is set to GONE; after a show it stays VISIBLE at its
 * normal position.
 */
package com.fensator.mobile.tuportal.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public final class MyAnimationUtils {
    private MyAnimationUtils () {}

    public static void moveHeader(final boolean hide, boolean showAnimation, final View headerView) {
        // For a header 120 px tall, hide moves Y from 0 to -120 and show moves it from -120 to 0;
        // X stays at 0 in both cases.
        TranslateAnimation anim = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.ABSOLUTE, hide ? 0f : -headerView.getHeight(),
                TranslateAnimation.ABSOLUTE, hide ? -headerView.getHeight() : 0f);
        // Hiding takes 400 ms and showing 200 ms; with showAnimation false the duration is 0, so
        // the header jumps straight to the end position.
        anim.setDuration(showAnimation ? (hide ? 400 : 200) : 0);
        anim.setRepeatCount(0);
        // Made visible before the animation starts so a show can be drawn sliding in; for a hide,
        // GONE is applied only in onAnimationEnd below.
        headerView.setVisibility(View.VISIBLE);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (hide) {
                    headerView.setVisibility(View.GONE);
                }
            }
        });
        headerView.startAnimation(anim);
    }
}
