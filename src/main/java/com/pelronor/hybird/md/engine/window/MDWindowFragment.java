/*
 * Runs one hybrid window as a swipe-back fragment. Its container is a full-size FrameLayout that
 * holds the main web browser, an optional native title bar, named standalone frames, and named
 * frame groups shown in ViewPagers. onCreate reads the WindowParam from the arguments,
 * onCreateView builds the container, and onActivityCreated creates the main browser and title bar
 * and starts the first load, so the frame and script methods rely on those steps having run.
 * Frames are kept in frameBrowsers, and groups in frameGroupBrowsers and frameGroupPagers, all
 * keyed by name. The drawing order of frames is the container's child order, which the move
 * methods rearrange. Back and right-button presses go to callbacks registered on the main webview;
 * if no back callback is registered, the window closes through windowManager.
 */
package com.pelronor.hybird.md.engine.window;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.entity.AppSetting;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.FrameAnimation;
import com.pelronor.hybird.md.engine.entity.FrameRelation;
import com.pelronor.hybird.md.engine.entity.MDProgress;
import com.pelronor.hybird.md.engine.entity.Rect;
import com.pelronor.hybird.md.engine.entity.TitleBar;
import com.pelronor.hybird.md.engine.entity.WindowAnimation;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.log.LogConfig;
import com.pelronor.hybird.md.engine.util.AnimationUtil;
import com.pelronor.hybird.md.engine.util.AppConfigLoader;
import com.pelronor.hybird.md.engine.util.ColorUtil;
import com.pelronor.hybird.md.engine.util.Constants;
import com.pelronor.hybird.md.engine.util.DensityUtil;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.webview.JsBridge;
import com.pelronor.hybird.md.engine.webview.WebViewScripts;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.WebviewCache;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class MDWindowFragment extends MDSwipeBackFragment {
    /**
     * Holds the callback id and name from the latest openFrameGroup call that created a group.
     * createPager reads its callbackId, so this field must be set before a pager is built.
     */
    CallbackInfo callbackInfo = null;
    /**
     * Created in onActivityCreated. getMainWebview, the button handlers and onBackPressed all
     * dereference it, so they only work after that point.
     */
    MDBrowser mainBrowser;
    /**
     * Standalone frames keyed by frame name. The map is created in onCreate, and openFrame also
     * creates it if it is missing. Frames that belong to groups are not stored here.
     */
    HashMap<String, MDBrowser> frameBrowsers;
    /**
     * Maps group name to a map of frame name to browser, for frames opened through openFrameGroup.
     * Created lazily.
     */
    HashMap<String, HashMap<String, MDBrowser>> frameGroupBrowsers;
    /**
     * Root view built in onCreateView. The title bar, main browser, frames and pagers are its
     * children, and their child index is their drawing order: a higher index is drawn on top.
     */
    private FrameLayout container;
    private WindowParam windowParam;
    /**
     * Pager per group name. openFrameGroup adds to this map together with frameGroupBrowsers, and
     * closeFrameGroup removes from both.
     */
    private HashMap<String, ViewPager> frameGroupPagers;
    /**
     * Modules waiting for the next onActivityResult. The set is emptied after every dispatch, so a
     * module must call addModule again for each result it wants.
     */
    private HashSet<MDModule> modules;

    /**
     * Maps a fragment transition to a numeric style. Opening gives 1 for the entering window and 2
     * for the one being covered. Closing gives 3 for the window being revealed and 4 for the one
     * leaving. Any other transit gives -1.
     */
    private int convertAnimationStyle(int transit, boolean enter) {
        int animationStyle = -1;
        switch (transit) {
            case FragmentTransaction.TRANSIT_FRAGMENT_OPEN:
                animationStyle = enter ? 1 : 2;
                break;
            case FragmentTransaction.TRANSIT_FRAGMENT_CLOSE:
                animationStyle = enter ? 3 : 4;
                break;
            default:
                break;
        }
        return animationStyle;
    }

    /**
     * Returns the title bar height in pixels. The dip value comes from the app setting first, then
     * the title bar's own height, then the Constants default. For example, a setting of 0 and a
     * titleBar.height of 48 gives dip2px(48).
     */
    private int getTitleBarHeight(Context context, TitleBar titleBar) {
        AppSetting setting = AppConfigLoader.load(context).appSetting;
        //获取配置高度优先级：appinfo>>titleBar>>44
        int barHeight = DensityUtil.dip2px(setting.titleBarHeight > 0 ? setting.titleBarHeight : titleBar.height > 0 ? titleBar.height : Constants.DEFAULT_TITLE_BAR_HEIGHT, context);
        //考虑顶部状态栏占位
        if (setting.statusBarAppearance && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // When the app draws under the status bar on KitKat or later, a configured status bar
            // height is added. The title bar's value wins over the app setting. If both are zero,
            // nothing is added.
            if (titleBar.statusBarHeight > 0) {
                barHeight += DensityUtil.dip2px(titleBar.statusBarHeight, context);
            } else if (setting.statusBarHeight > 0) {
                barHeight += DensityUtil.dip2px(setting.statusBarHeight, context);
            }
        }
        return barHeight;
    }

    /**
     * Converts a Rect in dip into FrameLayout params. A null rect is replaced by a new default
     * Rect, so callers may pass none.
     */
    private FrameLayout.LayoutParams buildLayoutParams(Rect rect) {
        if (rect == null) {
            rect = new Rect();
        }
        // The zero checks below test the pixel values, so any width or height that converts to 0
        // px becomes MATCH_PARENT.
        int w = DensityUtil.dip2px(rect.w, hostActivity.getApplicationContext());
        int h = DensityUtil.dip2px(rect.h, hostActivity.getApplicationContext());
        // 为0表示没设置，使用默认值
        if (w == 0) {
            //默认宽度全屏吧
            w = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if (h == 0) {
            //默认高度是全部填充剩余屏幕
            h = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // Worked example for the margin fallback below: marginTop 0 with y 20 gives a topMargin of
        // dip2px(20), while marginTop 8 ignores y. Bottom and right margins have no x/y fallback
        // and use their fields as they are.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        //margin为0时使用x/y
        params.topMargin = DensityUtil.dip2px(rect.marginTop == 0 ? rect.y : rect.marginTop, hostActivity.getApplicationContext());
        params.leftMargin = DensityUtil.dip2px(rect.marginLeft == 0 ? rect.x : rect.marginLeft, hostActivity.getApplicationContext());
        params.bottomMargin = DensityUtil.dip2px(rect.marginBottom, hostActivity.getApplicationContext());
        params.rightMargin = DensityUtil.dip2px(rect.marginRight, hostActivity.getApplicationContext());
        return params;
    }

    /**
     * A view can have only one parent, so a cached webview is removed from whatever ViewGroup
     * still holds it before it is added to a new browser.
     */
    private MDWebview detachWebview(MDWebview mWebview) {
        ViewParent parent = mWebview.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(mWebview);
        }
        return mWebview;
    }

    /**
     * Wraps a webview in a new MDBrowser. Unless reload is set, it reuses the webview cached under
     * the current top window's tag and winParam.name. Otherwise it creates a new webview and
     * caches it under that tag. A reused webview is rebound to this fragment, and its page params
     * are pushed by script instead of reloading the page.
     */
    private MDBrowser createBrowser(WindowParam winParam, boolean isWindow) {
        long st = System.currentTimeMillis();
        MDBrowser mdBrowser;
        MDWebview webview;
        // The cache key comes from windowManager's current top window, not from this fragment's
        // own tag.
        String parentTag = getParentTag();
        //获取parentTag下的是否含有winParam.name的webview,如果有的话，直接添加到里面
        mdBrowser = new MDBrowser(hostActivity.getApplicationContext());
        MDWebview oldWebview = null;
        // The assignment inside the condition both fetches the cached entry and tests it for null.
        // When reload is true, the cache is not consulted.
        if (!winParam.reload && (oldWebview = WebviewCache.get(parentTag, winParam.name)) != null) {
            webview = detachWebview(oldWebview);
            webview.setWindowHolder(this);
            webview.setFromCache(true);
            webview.setPageParam(winParam.mdpageParams);
            applyPageParam(webview, winParam);
        } else {
            webview = new MDWebview(hostActivity, this);
            if (isWindow) {
                webview.setWindow(true);
            }
            webview.setFrameName(winParam.name);
            webview.setPageParam(winParam.mdpageParams);
            // If there is no top window there is no tag, so the new webview is not cached.
            if (!TextUtils.isEmpty(parentTag)) {
                WebviewCache.put(parentTag, winParam.name, webview);
            }
        }
        // The browser and webview are linked in both directions before the window params are
        // applied to the webview.
        mdBrowser.addMdWebview(webview);
        webview.setBrowser(mdBrowser);
        webview.applyWindowParam(winParam);
        // setScrollView is posted to the browser's message queue, so it runs after the current UI
        // work. It reads the webview back from the browser at that time.
        mdBrowser.post(new Runnable() {
            @Override
            public void run() {
                mdBrowser.setScrollView(mdBrowser.getMdWebview());
            }
        });
        LogConfig.log("instanc Md browser cust time :" + (System.currentTimeMillis() - st));
        return mdBrowser;
    }

    /**
     * Inserts a view relative to a standalone frame. "above" places it directly after the frame in
     * child order, so it is drawn over the frame. "below" gives it the frame's old index and moves
     * the frame one place up. Any other type adds nothing. If no matching frame exists, the view
     * is appended on top.
     */
    private void addViewWithRelation(FrameRelation frameRelation, View view) {
        if (frameRelation != null && !MDTextUtil.isEmpty(frameRelation.name) && frameBrowsers != null && frameBrowsers.containsKey(frameRelation.name)) {
            View frameView = frameBrowsers.get(frameRelation.name);
            int position = container.indexOfChild(frameView);
            if (frameRelation.type.equals("above")) {
                container.addView(view, position + 1);
            } else if (frameRelation.type.equals("below")) {
                // The frame is removed and added back after the new view, so the new view takes
                // the frame's index. For example, with the frame at 2, the new view ends at 2 and
                // the frame at 3.
                container.removeView(frameView);
                container.addView(view, position);
                container.addView(frameView, position + 1);
            }
        } else {
            container.addView(view);
        }
    }

    /**
     * Builds a horizontal bar: left button, title, right button. Its height comes from
     * getTitleBarHeight, and it is appended to the container. onActivityCreated adds it before the
     * main browser and moves the browser down by the same height using topMargin.
     */
    private void addTitleBar(TitleBar tbInfo) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        int barHeight = getTitleBarHeight(getContext(), tbInfo);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        AppSetting setting = AppConfigLoader.load(hostActivity.getApplicationContext()).appSetting;
        //优先级--mdpageparam--appinfo--defaultBackground--Transparent
        if (!MDTextUtil.isEmpty(tbInfo.background)) {
            ColorUtil.setBackground(linearLayout, tbInfo.background);
        } else {
            // Only reached when the title bar has no background of its own. Falls back to the app
            // setting's color, then to white.
            if (setting != null && !MDTextUtil.isEmpty(setting.titleBarBackground)) {
                ColorUtil.setBackground(linearLayout, setting.titleBarBackground);
            } else {
                linearLayout.setBackgroundColor(Color.WHITE);
            }
        }
        // The status bar height is added as top padding so that the buttons sit under the status
        // bar. It is added only where getTitleBarHeight added a configured status bar height.
        if (setting.statusBarAppearance) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (tbInfo.statusBarHeight > 0 || setting.statusBarHeight > 0)) {
                // The padding uses the device's measured status bar height, while the bar's total
                // height used the configured dip value.
                int statusBarHeight = DensityUtil.getStatusBarHeight(getContext());
                linearLayout.setPadding(0, statusBarHeight, 0, 0);
            }
        }
        addLeftButton(linearLayout, tbInfo);
        TextView title = createTitleTextView(tbInfo.textColor);
        // A zero width with weight 1 makes the title take all space left between the two buttons.
        // Long titles stay on one line and are cut with an ellipsis at the end.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, MATCH_PARENT);
        params.weight = 1;
        title.setLayoutParams(params);
        title.setText(tbInfo.title);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        linearLayout.addView(title);
        addRightButton(linearLayout, tbInfo);
        container.addView(linearLayout);
    }

    /**
     * Used when an existing webview is shown again without loading a page. It exposes the
     * webview's current page params to the page as pageParam, then runs the view-open script after
     * 300 ms.
     */
    private void applyPageParam(MDWebview webview, WindowParam winParam) {
        JsBridge.setMdpInfo(webview, "pageParam", webview.getPageParam());
        JsBridge.evaluateDelayed(webview, WebViewScripts.viewOpenScript, 300L);
    }

    /**
     * Picks the target browser in the given window. An empty frameName means the main browser.
     * Otherwise it looks for the standalone frame of that name, and then for the first group, in
     * map order, that holds a frame of that name. If nothing matches, no script runs.
     */
    private void runScriptOn(MDWindowFragment mdWindow, String frameName, String script) {
        MDBrowser browser = null;
        if (MDTextUtil.isEmpty(frameName)) {
            browser = mdWindow.getMainBrowser();
        } else {
            HashMap<String, MDBrowser> frameBrowser = mdWindow.getFrameBrowsers();
            HashMap<String, HashMap<String, MDBrowser>> frameGroupBrowsers = mdWindow.getFrameGroupBrowsers();
            browser = frameBrowser.get(frameName);
            if (browser == null) {
                if (frameGroupBrowsers != null && frameGroupBrowsers.size() != 0) {
                    Set<Map.Entry<String, HashMap<String, MDBrowser>>> sets = frameGroupBrowsers.entrySet();
                    for (Map.Entry<String, HashMap<String, MDBrowser>> entry : sets) {
                        HashMap<String, MDBrowser> value = entry.getValue();
                        if (value != null) {
                            browser = value.get(frameName);
                            if (browser != null) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (browser != null) {
            MDWebview mdWebview = browser.getMdWebview();
            JsBridge.evaluate(mdWebview, script);
        }
    }

    /**
     * Uses an image button when the title bar names a left image, or when it has no left text and
     * the app setting has a left image. The title bar's image wins over the app's. Otherwise a
     * text button is used. Both kinds call handleKeyBack.
     */
    private void addLeftButton(LinearLayout linearLayout, TitleBar tbInfo) {
        ImageButton imageButton;
        TextView textView;
        int buttonWidth;
        AppSetting setting = AppConfigLoader.load(hostActivity.getApplicationContext()).appSetting;
        if (!TextUtils.isEmpty(tbInfo.leftImage) || (TextUtils.isEmpty(tbInfo.leftText) && !TextUtils.isEmpty(setting.leftImage))) {
            //优先级--title配置--appinfo
            if (!TextUtils.isEmpty(tbInfo.leftImage)) {
                imageButton = createImageButton(tbInfo.leftImage, tbInfo.background);
            } else {
                imageButton = createImageButton(setting.leftImage, tbInfo.background);
            }
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleKeyBack();
                }
            });
            linearLayout.addView(imageButton);
        } else {
            //文字类型按钮返回
            textView = createTitleTextView(tbInfo.textColor);
            buttonWidth = DensityUtil.dip2px(Constants.DEFAULT_BUTTON_WIDTH, getContext());
            textView.setMinWidth(buttonWidth);
            textView.setText("返回");
            textView.setClickable(true);
            linearLayout.addView(textView);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleKeyBack();
                }
            });
        }
    }

    /**
     * A right-hand control is always added. It is an image button when rightImage is set.
     * Otherwise it is a text view, set INVISIBLE when rightText is empty. INVISIBLE, unlike GONE,
     * keeps its minimum width in the layout, matching the slot on the left.
     */
    private void addRightButton(LinearLayout linearLayout, TitleBar tbInfo) {
        ImageButton imageButton;
        TextView textView;
        int buttonWidth;
        if (!TextUtils.isEmpty(tbInfo.rightImage)) {//根据传递过来的url加载图片
            imageButton = createImageButton(tbInfo.rightImage, tbInfo.background);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleRightButtonClick();
                }
            });
            linearLayout.addView(imageButton);
        } else {
            buttonWidth = DensityUtil.dip2px(Constants.DEFAULT_BUTTON_WIDTH, getContext());
            textView = createTitleTextView(tbInfo.textColor);
            textView.setMinWidth(buttonWidth);
            textView.setClickable(true);
            linearLayout.addView(textView);
            if (TextUtils.isEmpty(tbInfo.rightText)) {
                textView.setVisibility(View.INVISIBLE);
            } else {
                textView.setText(tbInfo.rightText);
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleRightButtonClick();
                }
            });
        }
    }

    /**
     * If the page registered a back-event callback on the main webview, the press goes to that
     * callback and the window stays open. Otherwise finishWindow(null) closes this window.
     */
    final void handleKeyBack() {
        HashMap<String, CallbackInfo> callbacks = getMainWebview().getCallbacks();
        if (callbacks != null && callbacks.containsKey(Constants.KEY_BACK_EVENT)) {
            getMainWebview().sendCallback(callbacks.get(Constants.KEY_BACK_EVENT));
        } else {
            finishWindow(null);
        }
    }

    /**
     * Right-button presses do nothing unless the page registered the right-button callback on the
     * main webview.
     */
    final void handleRightButtonClick() {
        HashMap<String, CallbackInfo> callbacks = getMainWebview().getCallbacks();
        if (callbacks != null && callbacks.containsKey(Constants.RIGHT_BTN_CLICKED_EVENT)) {
            getMainWebview().sendCallback(callbacks.get(Constants.RIGHT_BTN_CLICKED_EVENT));
        }
    }

    /**
     * Removes the webview cache entries keyed by this window's tag. createBrowser used that tag
     * for windows opened while this one was on top. Then it sends the close script to every
     * webview of this window.
     */
    private void closeWindow() {
        LogConfig.log("closeWin-------" + getTag());
        WebviewCache.remove(getTag());
        destroyWebviews();
    }

    /**
     * Tells the page it is closing by evaluating the view-close script in it.
     */
    private void stopWebview(MDWebview webview) {
        JsBridge.evaluate(webview, WebViewScripts.viewCloseScript);
    }

    /**
     * Dims the view to half opacity while pressed and restores it on release or cancel. Returning
     * false leaves the event to the normal click handling, so onClick still fires.
     */
    private void bindTouchListener(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1.0f);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.5f);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Makes a fixed-width, full-height button whose image is stretched to fit. The drawable is
     * loaded from url through ColorUtil, and the background uses the title bar's background
     * string.
     */
    private ImageButton createImageButton(String url, String backgroundColor) {
        ImageButton mButton = new ImageButton(getContext());
        mButton.setScaleType(ImageView.ScaleType.FIT_XY);
        mButton.setAdjustViewBounds(true);
        mButton.setLayoutParams(new LinearLayout.LayoutParams(
                DensityUtil.dip2px(Constants.DEFAULT_BUTTON_WIDTH, getContext()), MATCH_PARENT));
        Drawable drawable = ColorUtil.getDrawable(getContext(), url);
        mButton.setImageDrawable(drawable);
        ColorUtil.setBackground(mButton, backgroundColor);
        bindTouchListener(mButton);
        return mButton;
    }

    @Override
    public void initWindow(WindowParam winParam) {
        super.initWindow(winParam);
    }

    /**
     * Returns null when windowManager has no top window. createBrowser then skips caching.
     */
    private String getParentTag() {
        MDWindowFragment lastWindow = windowManager.topWindow();
        if (lastWindow != null) {
            return lastWindow.getTag();
        }
        return null;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
    }

    /**
     * Adds the view with the given params. With no relation to a frame, it is appended and so
     * drawn on top of the existing children.
     */
    public void addViewToContainer(View view, FrameLayout.LayoutParams params) {
        container.addView(view, params);
    }

    /**
     * Register a module before it starts an activity for result. onActivityResult empties the set
     * after each dispatch.
     */
    public void addModule(MDModule module) {
        if (modules == null) {
            modules = new HashSet<>();
        }
        modules.add(module);
    }

    /**
     * Only standalone frames can be animated. Group frames and unknown names are ignored, and no
     * callback is sent for them. When the animation ends, the main webview receives a result for
     * callbackId with null data.
     */
    public void playFrameAnimation(FrameAnimation anim, final String callbackId) {
        if (anim != null && !MDTextUtil.isEmpty(anim.name)) {
            if (frameBrowsers.containsKey(anim.name)) {
                final MDBrowser browser = frameBrowsers.get(anim.name);
                Animation animation = AnimationUtil.createFrameAnimation(anim);
                // A local CallbackInfo, separate from the field of the same name, so a later
                // openFrameGroup cannot change it.
                final CallbackInfo callbackInfo = new CallbackInfo();
                callbackInfo.callbackId = callbackId;
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        getMainWebview().sendCallbackResult(callbackInfo, null);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                });

                browser.startAnimation(animation);
            }
        }
    }

    /**
     * Creates a ViewPager of frame browsers under a group name. If that group name is already
     * open, the method returns at once and leaves the callback field unchanged. The callback must
     * be stored before createPager, because the pager's listeners copy its callbackId.
     */
    public void openFrameGroup(WindowParam frameGroupParam, String name, String callbackId) {
        LogConfig.log("openFrameGroup-------" + frameGroupParam.name);
        if (frameGroupBrowsers == null) {
            frameGroupBrowsers = new HashMap<>();
        }
        if (frameGroupPagers == null) {
            frameGroupPagers = new HashMap<>();
        }
        if (frameGroupBrowsers.containsKey(frameGroupParam.name)) {
            return;
        } else {
            //save openFrameGroup callbackInfo
            callbackInfo = new CallbackInfo();
            callbackInfo.callbackId = callbackId;
            callbackInfo.name = name;

            ViewPager viewPager = createPager(frameGroupParam);
            // The pager is placed relative to a standalone frame when frameRelation names one;
            // otherwise it is appended on top.
            addViewWithRelation(frameGroupParam.frameRelation, viewPager);
            frameGroupPagers.put(frameGroupParam.name, viewPager);
            List<MDBrowser> browsers = new ArrayList<MDBrowser>();
            HashMap<String, MDBrowser> pagerBrowsers = new HashMap<>();
            // Each member gets a full-size browser that starts loading right away. Members are
            // added to the pager in list order and to pagerBrowsers by name.
            for (WindowParam group : frameGroupParam.frames) {
                MDBrowser browser = createFrameBrowser(group);
                browser.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
                pagerBrowsers.put(group.name, browser);
                browsers.add(browser);
                browser.getMdWebview().loadUrl(group.realUrl);
            }
            frameGroupBrowsers.put(frameGroupParam.name, pagerBrowsers);
            // Setting the offscreen limit to the page count keeps every page attached while the
            // user swipes, instead of destroying far pages.
            viewPager.setOffscreenPageLimit(browsers.size());
            WindowPagerAdapter adapter = new WindowPagerAdapter(browsers);
            viewPager.setAdapter(adapter);
            // Clamps the requested index into range. For example, index 5 with 3 frames shows page
            // 2, and -1 shows page 0.
            int cIndex = frameGroupParam.index;
            if (cIndex < 0) {
                cIndex = 0;
            }
            if (cIndex > browsers.size() - 1) {
                cIndex = browsers.size() - 1;
            }
            viewPager.setCurrentItem(cIndex);
        }

    }

    /**
     * Works on standalone frames only. It sets visibility from hidden, passes the raw JSON to the
     * webview, and replaces the layout params only when a rect is given.
     */
    public void updateFrame(WindowParam paramInfo, JSONObject paramObj) {
        if (!MDTextUtil.isEmpty(paramInfo.name)) {
            MDBrowser browser = frameBrowsers.get(paramInfo.name);
            if (browser != null) {
                if (paramInfo.hidden) {
                    browser.setVisibility(View.GONE);
                } else {
                    browser.setVisibility(View.VISIBLE);
                }
                MDWebview webview = browser.getMdWebview();
                webview.applyJsonParam(paramObj);
                //重新布局
                if (paramInfo.rect != null) {
                    browser.setLayoutParams(buildLayoutParams(paramInfo.rect));
                    browser.requestLayout();
                }
            }
        }
    }

    public void executeScript(String eventName, String extra) {
        windowManager.executeScript(eventName, extra);
    }

    /**
     * An empty window name targets this window. A name that windowManager cannot find makes the
     * call do nothing.
     */
    public void executeScriptInWindow(String winName, String frameName, String script) {
        MDWindowFragment mdWindow = null;
        if (MDTextUtil.isEmpty(winName)) {
            mdWindow = this;
        } else {
            mdWindow = windowManager.findWindow(winName);
        }
        if (mdWindow != null) {
            runScriptOn(mdWindow, frameName, script);
        }
    }

    public String evaluateWithReturn(String winName, String frameName) {
        return windowManager.evaluateWithReturn(winName, frameName);
    }

    /**
     * Reads the window params from the fragment arguments. A root window never allows swipe-back.
     * frameBrowsers is created here, and frame lookups rely on it from then on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        windowParam = getArguments().getParcelable(Constants.WINDOW_PARAM_KEY);
        if (getArguments().getBoolean(Constants.IS_ROOT_KEY)) {
            setSwipeEnabled(false);
        }
        frameBrowsers = new HashMap<>();
    }

    /**
     * The JSON goes only to the main webview, not to any frame.
     */
    public void sendJsonToWebview(JSONObject paramObj) {
        getMainWebview().applyJsonParam(paramObj);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = null;
        if (animationDisabled) {
            // 如果关闭了动画，默认一个透明动画，否则android 会使用自己的动画
            anim = AnimationUtil.createEmptyAnimation();
        } else {
            // 转换整数类型的参数为常量类型
            int animationStyle = convertAnimationStyle(transit, enter);
            WindowAnimation stylePrm = null;
            // 弹出参数，使用进入动画的同一个参数
            if (animationStyle == 2 || animationStyle == 3) {
                // Styles 2 and 3 take their parameters from AnimationUtil.lastAnimation, a static
                // value shared by all windows, rather than from this window's own params.
                stylePrm = AnimationUtil.lastAnimation;
                // 处理完后更新为当前窗口的动画参数
                if (animationStyle == 3) {
                    // After a close, the revealed window stores its own animation, or null, as the
                    // last one for the next transition.
                    if (windowParam != null) {
                        AnimationUtil.lastAnimation = windowParam.animation;
                    } else {
                        AnimationUtil.lastAnimation = null;
                    }
                }
            } else {
                // Styles 1, 4 and -1 use this window's own animation when it has one.
                if (windowParam != null) {
                    stylePrm = windowParam.animation;
                }
            }
            if (stylePrm == null) {
                // 仍然为空时，使用默认的参数
                stylePrm = AnimationUtil.defaultWindowAnimation();
            }
            // 更新动画类型，用于MDWebview 判断是否前进动画还后退动画
            stylePrm.setAnimationStyle(animationStyle);
            // stylePrm may be this window's animation object or the shared last one, so the style
            // set above is written into that same object.
            anim = AnimationUtil.createWindowAnimation(stylePrm);
        }

        return anim;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //容器
        this.container = new FrameLayout(getActivity().getApplicationContext());
        // The container uses the application context. It is returned wrapped in the base class's
        // swipe-back layout, so the fragment's root view is the wrapper, not the container.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        this.container.setLayoutParams(layoutParams);
        return wrapWithSwipeLayout(this.container);
    }

    /**
     * A null view is ignored. The frame maps are not touched, so removing a frame's view here
     * leaves its map entry in place.
     */
    public void removeFromContainer(View childView) {
        if (childView != null) {
            container.removeView(childView);
        }
    }

    public void closeToWindow(String paramObj) {
        // Parses the JSON into a WindowParam and asks windowManager to close back to that window.
        WindowParam windowPm = MDGsonUtil.getInstance().fromJson(paramObj, WindowParam.class);
        LogConfig.log("closeToWin-------" + windowPm.name);
        windowManager.closeToParam(windowPm);
    }


    /**
     * Builds the page once the host activity exists: the main browser, which may reuse a cached
     * webview, the optional native title bar, the swipe-back setting, and the first load.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //主页面webview
        mainBrowser = createBrowser(windowParam, true);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        if (windowParam.hasSysTitleBar) {
            // The main browser is moved down by exactly the bar height so the two do not overlap.
            // The title bar was added first, so it comes before the browser in child order.
            layoutParams.topMargin = getTitleBarHeight(getContext(), windowParam.titleBar);
            //实例标题栏
            addTitleBar(windowParam.titleBar);
        }
        mainBrowser.setLayoutParams(layoutParams);
        container.addView(mainBrowser);
        configureSlideBack(windowParam);
        // An empty url skips loading. Otherwise realUrl, not url, is loaded. A cached webview
        // reused by createBrowser therefore still loads again here.
        if (!MDTextUtil.isEmpty(windowParam.url)) {
            // A circular progress indicator is attached only when the app setting turns it on.
            if (AppConfigLoader.load(getContext()).appSetting.showProgress) {
                MDProgress progress = new MDProgress();
                progress.type = Constants.CIRCLE_TYPE;
                getMainWebview().setProgress(progress);
            }
            mainBrowser.getMdWebview().loadUrl(windowParam.realUrl);
        }
    }

    /**
     * Closes unless winInfo names the root window. A null or unnamed winInfo closes this window.
     * windowManager.finishParam receives the same winInfo, null included.
     */
    public void finishWindow(WindowParam winInfo) {
        if (winInfo == null || MDTextUtil.isEmpty(winInfo.name) || !winInfo.name.equals(Constants.ROOT_WINDOW_NAME)) {
            closeWindow();
            windowManager.finishParam(winInfo);
        }
    }

    /**
     * Works on standalone frames only. The view is removed from the container and from the map.
     * The close script is not evaluated here.
     */
    public void closeFrame(String name) {
        if (!MDTextUtil.isEmpty(name)) {
            LogConfig.log("closeFrame-------" + name);
            if (frameBrowsers != null && frameBrowsers.containsKey(name)) {
                MDBrowser browser = frameBrowsers.get(name);
                // 清除引用
                frameBrowsers.remove(name);
                //从容器移除
                container.removeView(browser);
            }
        }
    }

    /**
     * Sends name just below behindTo. When the two are already next to each other in that order,
     * nothing changes. With no valid reference, the frame goes just above the main browser, which
     * stays below it (after the title bar, when the window has one).
     */
    public void moveFrameBehind(String name, String behindTo) {
        if (!MDTextUtil.isEmpty(name) && (frameBrowsers != null && frameBrowsers.containsKey(name))) {
            View childView = frameBrowsers.get(name);
            if (!MDTextUtil.isEmpty(behindTo) && frameBrowsers.containsKey(behindTo)) {
                View behindView = frameBrowsers.get(behindTo);
                int positionTargetView = container.indexOfChild(behindView);
                int positionControl = container.indexOfChild(childView);
                // The frame is already directly below the reference, so nothing moves.
                if (positionControl + 1 == positionTargetView) {
                    return;
                }
                // After the removal, every child that was after childView moves down by one, so a
                // target that was above it is decremented. For example, with child at 1 and target
                // at 4, the target becomes 3. Inserting at 3 puts the child just below the target,
                // which is now at 4.
                container.removeView(childView);
                if (positionControl < positionTargetView) {
                    if (positionTargetView == 1) {
                        positionTargetView = 1;
                    } else {
                        positionTargetView--;
                    }
                }
                container.addView(childView, positionTargetView);
            } else {
                container.removeView(childView);
                container.addView(childView, container.indexOfChild(mainBrowser) + 1);
            }
        }
    }

    /**
     * 移动子frame到前面
     *
     * @param name      被移动的子frame名字
     * @param aboveFrom 被参照的子frame名字，值为其他名字时，表示移动到该frame的前面，为空时，放到最前面
     */
    public void moveFrameAbove(String name, String aboveFrom) {
        if (!MDTextUtil.isEmpty(name)) {
            if (frameBrowsers != null && frameBrowsers.containsKey(name)) {
                View currentView = frameBrowsers.get(name);
                // 移动到最前面不能被隐藏
                if (currentView.getVisibility() == View.GONE) {
                    currentView.setVisibility(View.VISIBLE);
                }
                if (!MDTextUtil.isEmpty(aboveFrom) && frameBrowsers.containsKey(aboveFrom)) {
                    // 参照control呈现
                    View refView = frameBrowsers.get(aboveFrom);
                    // 参照物的索引
                    int positionTargetView = container.indexOfChild(refView);
                    // 需要被移动试图所在索引
                    int positionControl = container.indexOfChild(currentView);
                    if (positionTargetView + 1 == positionControl) {
                        // 比参照物还显示在上方，不处理
                        return;
                    }
                    //将接着移动到参照物上方
                    container.removeView(currentView);
                    //如果需要移动的is在参照物上方，则参照物向后挤一个位置，由于上面对已存在情况处理，所以一定会向后挤一个
                    int newIndex = positionControl > positionTargetView ? positionTargetView + 1 : positionTargetView;
                    // Examples: with the target at 1 and the control at 3, the control is removed
                    // and inserted at 2. With the target at 3 and the control at 1, the removal
                    // moves the target to 2, and inserting at 3 puts the control right after it.
                    container.addView(currentView, newIndex);
                } else {
                    // Without a reference, the frame becomes the last child and is drawn above
                    // everything, including the title bar.
                    container.bringChildToFront(currentView);
                    container.invalidate();
                }
            }
        }
    }

    /**
     * Reopening a known frame brings it to the front and gives it the new page params. The page
     * reloads only when reload is set or the URL differs; otherwise the params are delivered by
     * script. A new frame goes through createBrowser, so it may reuse a cached webview. It is then
     * registered by name, placed by frameRelation, and loaded.
     */
    public void openFrame(WindowParam frameParam) {
        LogConfig.log("openFrame-------" + frameParam.name);
        if (frameBrowsers == null) {
            frameBrowsers = new HashMap<>();
        }
        if (frameBrowsers.containsKey(frameParam.name)) {
            moveFrameAbove(frameParam.name, null);
            MDWebview webview = frameBrowsers.get(frameParam.name).getMdWebview();
            webview.setPageParam(frameParam.mdpageParams);
            if (!frameParam.reload && TextUtils.equals(webview.getUrl(), frameParam.realUrl)) {
                applyPageParam(webview, frameParam);
            } else {
                webview.loadUrl(frameParam.realUrl);
            }
        } else {
            MDBrowser browser = createFrameBrowser(frameParam);
            // The frame name and params are set again here because createBrowser's cache branch
            // does not set the frame name.
            browser.getMdWebview().setFrameName(frameParam.name);
            browser.getMdWebview().setPageParam(frameParam.mdpageParams);
            browser.setLayoutParams(buildLayoutParams(frameParam.rect));
            frameBrowsers.put(frameParam.name, browser);
            addViewWithRelation(frameParam.frameRelation, browser);
            browser.getMdWebview().loadUrl(frameParam.realUrl);
        }
    }

    /**
     * Removes the pager view and both map entries, but only if a pager was registered under the
     * name. The group's webviews get no close script here.
     */
    public void closeFrameGroup(String name) {
        if (MDTextUtil.isEmpty(name) || frameGroupBrowsers == null) {
            return;
        }
        if (frameGroupBrowsers.containsKey(name)) {
            LogConfig.log("closeFrameGroup-------" + name);
            ViewPager viewPager = frameGroupPagers.remove(name);
            if (viewPager != null) {
                container.removeView(viewPager);
                frameGroupBrowsers.remove(name);
            }
        }
    }

    /**
     * Uses the same clamping as openFrameGroup, counted against the group's browser map. With
     * scroll set, the page change is animated.
     */
    public void setFrameGroupIndex(WindowParam frame) {
        if (frame != null && frameGroupBrowsers != null) {
            HashMap<String, MDBrowser> browsers = frameGroupBrowsers.get(frame.name);
            if (browsers != null && browsers.size() != 0) {
                ViewPager viewPager = frameGroupPagers.get(frame.name);
                if (viewPager != null) {
                    int i = frame.index;
                    if (i < 0) {
                        i = 0;
                    }
                    if (i > browsers.size() - 1) {
                        i = browsers.size() - 1;
                    }
                    if (frame.scroll) {
                        viewPager.setCurrentItem(i, true);
                    } else {
                        viewPager.setCurrentItem(i);
                    }
                }
            }
        }
    }

    /**
     * Standalone frames are checked first. After that, the first group in HashMap iteration order
     * that holds the name wins, so when the same frame name appears in several groups, which one
     * is found is not fixed. Returns null if nothing matches.
     */
    private MDWebview findWebview(String frameName) {
        if (frameBrowsers != null && frameBrowsers.containsKey(frameName)) {
            return frameBrowsers.get(frameName).getMdWebview();
        }
        else if (frameGroupBrowsers != null) {
            Iterator<HashMap<String, MDBrowser>> it = frameGroupBrowsers.values().iterator();
            while (it.hasNext()) {
                HashMap<String, MDBrowser> pagerBrowsers = it.next();
                if (pagerBrowsers.containsKey(frameName)) {
                    return pagerBrowsers.get(frameName).getMdWebview();
                }
            }
        }
        return null;
    }

    /**
     * Reports false for unknown names instead of failing.
     */
    public boolean canFrameGoBack(String name) {
        MDWebview webview = findWebview(name);
        if (webview != null) {
            return webview.canGoBack();
        }
        return false;
    }

    public boolean canFrameGoForward(String name) {
        MDWebview webview = findWebview(name);
        if (webview != null) {
            return webview.canGoForward();
        }
        return false;
    }

    /**
     * Visibility only switches between VISIBLE and GONE, so an INVISIBLE pager is left as it is. A
     * given rect replaces the pager's layout.
     */
    public void setFrameGroupVisibility(WindowParam frame) {
        ViewPager viewPager = frameGroupPagers == null ? null : frameGroupPagers.get(frame.name);
        if (viewPager != null) {
            if (frame.hidden && viewPager.getVisibility() == View.VISIBLE) {
                viewPager.setVisibility(View.GONE);

            } else if (!frame.hidden && viewPager.getVisibility() == View.GONE) {
                viewPager.setVisibility(View.VISIBLE);
            }
            if (frame.rect != null) {
                viewPager.setLayoutParams(buildLayoutParams(frame.rect));
                viewPager.requestLayout();
            }
        }
    }

    /**
     * Unknown names are ignored.
     */
    public void goFrameBack(String name) {
        MDWebview webview = findWebview(name);
        if (webview != null) {
            webview.goBack();
        }
    }

    /**
     * Returns true when the page's back callback took the press. Otherwise it sends the close
     * script to this window's webviews, clears its cache entries, and returns false so the caller
     * performs the pop.
     */
    @Override
    public boolean onBackPressed() {
        HashMap<String, CallbackInfo> callbacks = getMainWebview().getCallbacks();
        boolean isPop = true;
        // 自己内部消化
        if (callbacks != null && callbacks.containsKey(Constants.KEY_BACK_EVENT)) {
            getMainWebview().sendCallback(callbacks.get(Constants.KEY_BACK_EVENT));
        } else {
            closeWindow();
            // 不处理，由控制器回退
            isPop = false;
        }
        return isPop;
    }

    public void goFrameForward(String name) {
        MDWebview webview = findWebview(name);
        if (webview != null) {
            webview.goForward();
        }
    }

    /**
     * Every registered module sees each result. The set is then emptied, whether or not any module
     * handled the result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (modules != null) {
            for (MDModule module : modules) {
                module.onActivityResult(requestCode, resultCode, data);
            }
            modules.clear();
        }
    }

    /**
     * Can only turn swipe-back off. A true flag never turns back on the swipe that onCreate
     * disabled for a root window.
     */
    private void configureSlideBack(WindowParam winParam) {
        if (!winParam.slidBackEnabled) {
            setSwipeEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Needs mainBrowser, which exists only after onActivityCreated.
     */
    public MDWebview getMainWebview() {
        return mainBrowser.getMdWebview();
    }

    public MDBrowser getMainBrowser() {
        return mainBrowser;
    }

    /**
     * Returns the field itself, so callers see and can change the live map. runScriptOn reads it
     * on other windows.
     */
    public HashMap<String, MDBrowser> getFrameBrowsers() {
        return frameBrowsers;
    }

    public HashMap<String, HashMap<String, MDBrowser>> getFrameGroupBrowsers() {
        return frameGroupBrowsers;
    }

    /**
     * Sends the close script to the main webview, each standalone frame and each group member. The
     * views stay attached and the maps keep their entries.
     */
    public void destroyWebviews() {
        stopWebview(getMainWebview());
        if (frameBrowsers != null) {
            for (Map.Entry<String, MDBrowser> entry : frameBrowsers.entrySet()) {
                stopWebview(entry.getValue().getMdWebview());
            }
        }
        if (frameGroupBrowsers != null) {
            for (Map.Entry<String, HashMap<String, MDBrowser>> entry : frameGroupBrowsers.entrySet()) {
                for (Map.Entry<String, MDBrowser> entry2 : entry.getValue().entrySet()) {
                    stopWebview(entry2.getValue().getMdWebview());
                }
            }
        }
    }

    /**
     * Shared by the title and the text buttons: centered 16sp text, colored only when a color
     * string is given.
     */
    private TextView createTitleTextView(String color) {
        TextView mTitle = new TextView(getContext());
        mTitle.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, MATCH_PARENT));
        mTitle.setGravity(Gravity.CENTER);
        if (!TextUtils.isEmpty(color)) {
            mTitle.setTextColor(ColorUtil.parseColor(color));
        }
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return mTitle;
    }

    /**
     * Frames are built exactly like the main browser, except they are not flagged as a window.
     */
    private MDBrowser createFrameBrowser(WindowParam windowParam) {
        return createBrowser(windowParam, false);
    }

    /**
     * Reads the callbackInfo field set by openFrameGroup. Its callbackId is copied now, so a later
     * group that overwrites the field does not change this pager's callbacks.
     */
    private ViewPager createPager(WindowParam frameParam) {
        ViewPager viewPager = new ViewPager(hostActivity);
        FrameLayout.LayoutParams frameParams = buildLayoutParams(frameParam.rect);
        viewPager.setLayoutParams(frameParams);
        final String callbackId = callbackInfo.callbackId;
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
                CallbackInfo callbackInfo = new CallbackInfo();
                callbackInfo.name = frameParam.name;
                callbackInfo.callbackId = callbackId;
                JSONObject json = new JSONObject();
                try {
                    json.put("progress", v);
                    json.put("index", i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getMainWebview().sendCallbackResult(callbackInfo, json);
            }

            @Override
            public void onPageSelected(int i) {
                CallbackInfo callbackInfo = new CallbackInfo();
                callbackInfo.name = frameParam.name;
                callbackInfo.callbackId = callbackId;
                JSONObject json = new JSONObject();
                try {
                    json.put("progress", 1);
                    json.put("index", i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getMainWebview().sendCallbackResult(callbackInfo, json);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        return viewPager;
    }
}
