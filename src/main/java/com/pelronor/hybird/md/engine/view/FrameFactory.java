/*
 * Builds bare FrameLayout containers for a context, attaching plain ViewGroup.LayoutParams. The
 * one-argument form delegates to the sized form with MATCH_PARENT for both width and height.
 */
package com.pelronor.hybird.md.engine.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FrameFactory {

    //创建FrameLayout
    public static FrameLayout createFrameLayout(Context context) {
        return createFrameLayout(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public static FrameLayout createFrameLayout(Context context, int width, int height) {
        FrameLayout frameLayout = new FrameLayout(context);
        // width and height take pixel sizes or the MATCH_PARENT and WRAP_CONTENT constants.
        ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(width, height);
        frameLayout.setLayoutParams(lps);
        return frameLayout;
    }

}
