package com.pelronor.hybird.md.engine.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.pelronor.app.gx.ggsi.R;
import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.log.LogConfig;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.window.MDActivity;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Installs mdDispatcher, through which a page's md.x(params, cb) reaches the module that
 * res/raw/module.json names for navObj. One helper, and one instance of each module, per webview.
 */
public class WebViewHelper {
    private static final String DISPATCHER_NAME = "mdDispatcher";

    /**
     * Module name to class name, read from res/raw/module.json once.
     */
    private static Map<String, String> moduleClasses;

    private final MDActivity activity;
    private MDWebview webview;
    private final HashMap<String, MDModule> modules = new HashMap<String, MDModule>();

    public WebViewHelper(MDActivity activity) {
        this.activity = activity;
    }

    public void attach(MDWebview webview) {
        this.webview = webview;
        webview.addJavascriptInterface(this, DISPATCHER_NAME);
    }

    /**
     * Runs navMethod(params, callbackId) of module navObj on the UI thread and returns its result,
     * null for a void method. An unknown module or method, or a method that throws, gives null.
     */
    @JavascriptInterface
    public String dispatch(final String navObj, final String navMethod, final String params, final String callbackId) {
        FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                Class<?> moduleClass = Class.forName(getModuleClasses().get(navObj));
                Method method = moduleClass.getMethod(navMethod, String.class, String.class);
                MDModule module = modules.get(navObj);
                if (module == null) {
                    module = (MDModule) moduleClass.getConstructor(Context.class, MDWebview.class).newInstance(activity, webview);
                    modules.put(navObj, module);
                }
                return (String) method.invoke(module, params, callbackId);
            }
        });
        // Runs at once on the UI thread, else is posted there while this thread waits.
        activity.runOnUiThread(task);
        try {
            return task.get();
        } catch (Exception e) {
            LogConfig.log("调用" + navObj + "." + navMethod + "出错: " + e);
            return null;
        }
    }

    private Map<String, String> getModuleClasses() throws Exception {
        if (moduleClasses == null) {
            InputStream in = activity.getResources().openRawResource(R.raw.module);
            try {
                moduleClasses = MDGsonUtil.jsonToMap(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } finally {
                in.close();
            }
        }
        return moduleClasses;
    }
}
