/*
 * Turns Java strings into JavaScript calls and runs them in an MDWebview. buildArgs escapes and
 * single-quotes each argument, buildCall wraps them as functionName(args), and evaluate runs the
 * code. The OnUi variants post that work to the activity's UI thread, and evaluateDelayed hands it
 * to a Handler. callMdNative and setMdpInfo call fixed page functions.
 */
package com.pelronor.hybird.md.engine.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pelronor.hybird.md.engine.util.StringBuilderPool;

public class JsBridge {
    public static final String CALL_BY_MD_NATIVE = "md.callByMDNativie";
    public static final String SET_MD_PINFO = "md.setmdpinfo";

    /**
     * Receives evaluateDelayed's messages, each carrying an EvaluateTask in obj.
     */
    private static final Handler messageHandler = new JsHandler();

    /**
     * Null or empty input comes back as is. Quotes, backslash and slash gain a backslash; common
     * control characters become short escapes; other characters up to 31 become a backslash-u
     * escape with four hex digits. So a'b followed by a newline becomes a\'b\n, which can sit
     * inside a single-quoted JS string literal.
     */
    static String escapeJs(String jsString) {
        if (!TextUtils.isEmpty(jsString)) {
            StringBuilder builder = new StringBuilder();

            int sLen = jsString.length();
            for (int i = 0; i < sLen; i++) {
                char c = jsString.charAt(i);
                switch (c) {
                    case '"':
                    case '\\':
                    case '/':
                    case '\'':
                        builder.append('\\').append(c);
                        break;
                    case '\b':
                        builder.append("\\b");
                        break;
                    case '\t':
                        builder.append("\\t");
                        break;
                    case '\n':
                        builder.append("\\n");
                        break;
                    case '\f':
                        builder.append("\\f");
                        break;
                    case '\r':
                        builder.append("\\r");
                        break;
                    default:
                        if (c <= 31) {
                            builder.append(String.format("\\u%04x", (int) c));
                        } else
                            builder.append(c);
                }
            }
            jsString = builder.toString();
        }
        return jsString;
    }

    /**
     * For setMdpInfo's arguments ("winName", "root") this yields md.setmdpinfo('winName','root').
     */
    public static String buildCall(String functionName, String... args) {
        String argString = buildArgs(args);
        StringBuilder builder = StringBuilderPool.obtain();
        builder.append(functionName).append("(").append(argString).append(')');
        return builder.toString();
    }

    /**
     * A null array gives an empty string. Each non-null argument is escaped and wrapped in single
     * quotes, null becomes the literal null, and commas go only between items, so ("id", null)
     * gives 'id',null.
     */
    public static String buildArgs(String... args) {
        StringBuilder builder = StringBuilderPool.obtain();
        if (args != null) {
            int length = args.length;
            for (int i = 0; i < length; i++) {
                String obj = args[i];
                if (obj != null) {
                    builder.append("'");
                    builder.append(escapeJs(obj));
                    builder.append("'");
                } else {
                    builder.append("null");
                }
                if (i < length - 1) {
                    builder.append(',');
                }
            }
        }
        return builder.toString();
    }

    @SuppressLint("NewApi")
    public static void evaluate(MDWebview wv, String jsCode) {
        // KitKat and later evaluate directly with no result callback. Older versions load a
        // javascript: URL, which passes through MDWebview.loadUrl and its destroyed and
        // window-delay checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wv.evaluateJavascript(jsCode, null);
        } else {
            wv.loadUrl("javascript:" + jsCode);
        }
    }

    public static void evaluateDelayed(MDWebview wv, String jsCode, long delayedMillis) {
        Message message = Message.obtain();
        EvaluateTask delayed = new EvaluateTask(wv, jsCode);
        message.obj = delayed;
        messageHandler.sendMessageDelayed(message, delayedMillis);
    }

    public static void callFunction(MDWebview wv, String functionName, String... args) {
        evaluate(wv, buildCall(functionName, args));
    }

    public static void callMdNative(MDWebview wv, String... args) {
        callFunction(wv, CALL_BY_MD_NATIVE, args);
    }

    public static void evaluateOnUi(MDWebview wv, String jsCode) {
        // The webview's context must be an Activity, or this cast throws.
        Activity activity = (Activity) wv.getContext();
        EvaluateTask evaluateTask = new EvaluateTask(wv, jsCode);
        activity.runOnUiThread(evaluateTask);
    }

    public static void callFunctionOnUi(MDWebview wv, String functionName, String... args) {
        evaluateOnUi(wv, buildCall(functionName, args));
    }

    public static void callMdNativeOnUi(MDWebview wv, String... args) {
        callFunctionOnUi(wv, CALL_BY_MD_NATIVE, args);
    }

    public static void setMdpInfo(MDWebview wv, String... args) {
        callFunction(wv, SET_MD_PINFO, args);
    }
}
