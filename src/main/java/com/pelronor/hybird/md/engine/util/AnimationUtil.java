package com.pelronor.hybird.md.engine.util;

import android.content.res.Resources;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.pelronor.hybird.md.engine.entity.FrameAnimation;
import com.pelronor.hybird.md.engine.entity.WindowAnimation;

/**
 * Window transitions and frame animations.
 */
public class AnimationUtil {
    /**
     * The animation of the window that opened last; the window under it leaves and comes back
     * with the same one.
     */
    public static WindowAnimation lastAnimation;

    public static Animation createEmptyAnimation() {
        Animation animation = new AlphaAnimation(1, 1);
        animation.setDuration(0);
        return animation;
    }

    /**
     * Pushes in from the right in 300 ms.
     */
    public static WindowAnimation defaultWindowAnimation() {
        WindowAnimation animation = new WindowAnimation();
        animation.type = "push";
        animation.subType = "from_right";
        animation.duration = 300;
        return animation;
    }

    /**
     * For the animation's style: the opened window comes in from subType (style 1) and goes back
     * there (4); with "push" the window under it moves the other way (2 and 3); "fade" fades;
     * "none" and other transits do nothing.
     */
    public static Animation createWindowAnimation(WindowAnimation windowAnimation) {
        int style = windowAnimation.animationStyle;
        boolean moving = style == 1 || style == 4;
        if (style < 1 || "none".equals(windowAnimation.type) || !moving && "movein".equals(windowAnimation.type)) {
            return createEmptyAnimation();
        }
        boolean enter = style == 1 || style == 3;
        Animation animation;
        if ("fade".equals(windowAnimation.type)) {
            animation = new AlphaAnimation(enter ? 0 : 1, enter ? 1 : 0);
        } else {
            String from = windowAnimation.subType == null ? "from_right" : windowAnimation.subType;
            float x = from.equals("from_right") ? 1 : from.equals("from_left") ? -1 : 0;
            float y = from.equals("from_bottom") ? 1 : from.equals("from_top") ? -1 : 0;
            if (!moving) {
                x = -x;
                y = -y;
            }
            int self = Animation.RELATIVE_TO_SELF;
            animation = new TranslateAnimation(self, enter ? x : 0, self, enter ? 0 : x, self, enter ? y : 0, self, enter ? 0 : y);
        }
        animation.setDuration(windowAnimation.duration > 0 ? windowAnimation.duration : 300);
        return animation;
    }

    /**
     * Runs from where the frame stands to the given alpha, move and scale, and keeps the end state.
     */
    public static Animation createFrameAnimation(FrameAnimation frameAnimation) {
        AnimationSet set = new AnimationSet(true);
        float density = Resources.getSystem().getDisplayMetrics().density;
        set.addAnimation(new AlphaAnimation(1, frameAnimation.alpha));
        set.addAnimation(new TranslateAnimation(0, frameAnimation.translationX * density, 0, frameAnimation.translationY * density));
        set.addAnimation(new ScaleAnimation(1, frameAnimation.scaleX, 1, frameAnimation.scaleY));
        String curve = frameAnimation.curve;
        if (Constants.EASE_IN.equals(curve)) {
            set.setInterpolator(new AccelerateInterpolator());
        } else if (Constants.EASE_OUT.equals(curve)) {
            set.setInterpolator(new DecelerateInterpolator());
        } else if (Constants.LINEAR_EASING.equals(curve)) {
            set.setInterpolator(new LinearInterpolator());
        } else {
            // Constants.EASE_IN_OUT, and the default
            set.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        set.setDuration(frameAnimation.duration);
        set.setStartOffset(frameAnimation.delay);
        set.setFillAfter(true);
        return set;
    }
}
