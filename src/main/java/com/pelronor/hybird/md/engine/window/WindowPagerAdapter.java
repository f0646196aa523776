/*
 * Adapts a fixed list of MDBrowser views to a PagerAdapter. The object for each position is the
 * browser view itself: it is added to the container when instantiated and removed when destroyed.
 */
package com.pelronor.hybird.md.engine.window;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;

import java.util.List;

/**
 * The pages of a frame group, one browser per page.
 */
public class WindowPagerAdapter extends PagerAdapter {
    private final List<MDBrowser> browsers;

    public WindowPagerAdapter(List<MDBrowser> browsers) {
        this.browsers = browsers;
    }

    @Override
    public int getCount() {
        return browsers.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity is enough because instantiateItem returns the view itself as the key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MDBrowser browser = browsers.get(position);
        container.addView(browser);
        return browser;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
