package com.pelronor.hybird.md.engine.window;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The open windows of an MDActivity, the root first. A window is named by its fragment tag.
 */
public class WindowStack {
    private final MDActivity activity;
    /**
     * Index 0 is the root, and the last entry is the top window.
     */
    private final ArrayList<MDWindowFragment> windows = new ArrayList<>();

    public WindowStack(MDActivity activity) {
        this.activity = activity;
    }

    /**
     * Registers a window once it has built its pages, so that while it builds them topWindow() is
     * still the window that opened it.
     */
    public void open(MDWindowFragment window) {
        // onStart runs each time the window starts again, so duplicates are skipped.
        if (!windows.contains(window)) {
            windows.add(window);
        }
    }

    /**
     * The open windows, the root first.
     */
    public List<MDWindowFragment> getWindows() {
        return windows;
    }

    public MDWindowFragment topWindow() {
        return windows.isEmpty() ? null : windows.get(windows.size() - 1);
    }

    public MDWindowFragment findWindow(String name) {
        for (MDWindowFragment window : windows) {
            // When names repeat, the oldest window wins. A null name finds nothing.
            if (window.getTag().equals(name)) {
                return window;
            }
        }
        return null;
    }

    /**
     * Sends the event, with extra as its data, to every page of every window that listens for it.
     */
    public void executeScript(String eventName, String extra) {
        for (MDWindowFragment window : windows) {
            for (MDWebview page : pagesOf(window)) {
                // A new CallbackInfo is sent each time, so the registered listener is left as it
                // was. Only its id is reused, with extra as the data.
                CallbackInfo listener = page.getCallbacks().get(eventName);
                if (listener != null) {
                    CallbackInfo info = new CallbackInfo();
                    info.callbackId = listener.callbackId;
                    info.data = extra;
                    page.sendCallback(info);
                }
            }
        }
    }

    /**
     * The event names that a window's page (or its frame called frameName) listens for, as a JSON
     * array; null when there is no such window.
     */
    public String evaluateWithReturn(String winName, String frameName) {
        MDWindowFragment window = findWindow(winName);
        if (window != null) {
            for (MDWebview page : pagesOf(window)) {
                // An empty frameName picks the first page, which is the main page.
                if (MDTextUtil.isEmpty(frameName) || frameName.equals(page.getFrameName())) {
                    return page.getCallbackNames();
                }
            }
        }
        return null;
    }

    /**
     * Closes the windows above the one that winParam names.
     */
    public void closeToParam(WindowParam winParam) {
        MDWindowFragment target = findWindow(winParam.name);
        // Closes windows until the target is on top. An unknown name closes nothing.
        while (target != null && topWindow() != target) {
            topWindow().finishWindow(null);
        }
    }

    /**
     * Closes the window that winParam names, or the top one. The root window stays.
     */
    public void finishParam(WindowParam winParam) {
        MDWindowFragment window = winParam == null || MDTextUtil.isEmpty(winParam.name) ? topWindow() : findWindow(winParam.name);
        // Index 0 is the root, which this never closes. An unknown name does nothing.
        if (window == null || windows.indexOf(window) == 0) {
            return;
        }
        if (window == topWindow()) {
            // The top window leaves by popping the back stack, so its transition plays. A lower
            // window is removed directly.
            activity.getSupportFragmentManager().popBackStack();
        } else {
            activity.getSupportFragmentManager().beginTransaction().remove(window).commit();
        }
        // Removed from the list at once, while the fragment commit runs later, so topWindow()
        // already reflects the close.
        windows.remove(window);
    }

    /**
     * The main page first, then the frames and the frame groups' pages.
     */
    private List<MDWebview> pagesOf(MDWindowFragment window) {
        // Main page first. A null frame-group map is skipped.
        List<MDWebview> pages = new ArrayList<>();
        pages.add(window.getMainWebview());
        for (MDBrowser browser : window.getFrameBrowsers().values()) {
            pages.add(browser.getMdWebview());
        }
        if (window.getFrameGroupBrowsers() != null) {
            for (HashMap<String, MDBrowser> group : window.getFrameGroupBrowsers().values()) {
                for (MDBrowser browser : group.values()) {
                    pages.add(browser.getMdWebview());
                }
            }
        }
        return pages;
    }
}
