/*
 * Activity base that puts a gesture-enabled SwipeBackLayout around its content. The layout is
 * created in onCreate and attached in onPostCreate, after a subclass's onCreate has had the chance
 * to set its content view. View lookups fall back to the layout. The swipe methods need onCreate
 * to have run, since swipeLayout is null before that.
 */
package com.pelronor.hybird.md.engine.window;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.pelronor.hybird.md.engine.util.Constants;
import com.pelronor.hybird.md.engine.view.SwipeBackLayout;

/**
 * 具备手势识别的Activity
 */
public abstract class MDSwipeBackActivity extends MDActivity {

    private SwipeBackLayout swipeLayout;

    private void initSwipeLayout() {
        // Window and decor backgrounds are cleared, leaving the layout and the content as the only
        // things painted.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getDecorView().setBackgroundDrawable(null);
        swipeLayout = new SwipeBackLayout(getApplicationContext());
        swipeLayout.setEnableGesture(true);
        // A fixed id so the layout can be found by id.
        swipeLayout.setId(Constants.VIEW_ID);
        ViewGroup.LayoutParams swipeParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        swipeLayout.setLayoutParams(swipeParams);
    }

    private void attachSwipeLayout() {
        swipeLayout.attachToActivity(this);
    }

    public SwipeBackLayout getSwipeLayout() {
        return swipeLayout;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeLayout.setEnableGesture(enabled);
    }

    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        // Falls back to the swipe layout when the normal lookup misses, which covers views
        // reachable only through it, such as before attachSwipeLayout runs in onPostCreate.
        if (v == null && swipeLayout != null) {
            return swipeLayout.findViewById(id);
        }
        return v;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSwipeLayout();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        attachSwipeLayout();
    }
}
