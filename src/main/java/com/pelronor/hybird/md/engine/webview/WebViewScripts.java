/*
 * Builds, once when the class is initialised, the JavaScript a WebView runs to install a global md
 * object, plus short scripts that call optional page lifecycle hooks. Every md method funnels its
 * arguments through m.mdp. That function serialises an options object, registers a callback under
 * a random id and passes both to a native dispatcher. Native code later answers through
 * m.callByMDNativie with that id. App and device details are read from the loaded config and
 * device utilities at that moment and baked into the string as fields of md.
 */
package com.pelronor.hybird.md.engine.webview;

import android.content.Context;

import com.pelronor.hybird.md.engine.context.MDApplication;
import com.pelronor.hybird.md.engine.entity.ConfigInfo;
import com.pelronor.hybird.md.engine.util.AppConfigLoader;
import com.pelronor.hybird.md.engine.util.Constants;
import com.pelronor.hybird.md.engine.util.DeviceInfoUtil;

/**
 * WebView自动执行的脚本
 */
public class WebViewScripts {
    /**
     * Complete bridge program, prefixed with javascript: so it can be passed as a URL; it is
     * filled in by the static block below.
     */
    public static String bridgeScript;

    /**
     * Each lifecycle script checks that the page defined the hook before calling it, so on a page
     * without the hook it does nothing instead of throwing a TypeError.
     */
    public static String viewCreateScript = "if(window.onViewCreate){window.onViewCreate();}";
    public static String viewOpenScript = "if(window.onViewOpen){window.onViewOpen();}";
    public static String viewCloseScript = "if(window.onViewClose){window.onViewClose();}";
    public static String viewDestroyScript = "if(window.onViewDestroy){window.onViewDestroy();}";

    public static String extraScript;

    static {

        // All generated code sits inside one immediately invoked function taking window, so
        // mdcallbacks, the helpers and m stay private until m is published as window.md at the
        // end.
        StringBuilder bridgeSB = new StringBuilder();
        bridgeSB.append("javascript:(function(window){");
        bridgeSB.append("var mdcallbacks = {};");
        bridgeSB.append("var m = {};");

        // Generic entry point taking the caller's arguments object: nothing, an options object, a
        // callback, or an options object followed by a callback. Calls with more than two
        // arguments return undefined and never reach native code.
        bridgeSB.append("m.mdp = function(navObj, navMethod, args) {");
        bridgeSB.append("var l = args.length;");
        bridgeSB.append("if (l > 2)return;");
        bridgeSB.append("var p = null, cb = null, callback,a1 = null;");

        //极端情况1，参数只有一个
        //情况1.1，参数为json
        bridgeSB.append("if(l == 1){a1 = args[0];");
        // typeof null is also 'object', so passing null sends the string 'null' as p; arrays are
        // stringified the same way.
        bridgeSB.append("if (typeof (a1) == 'object') {");
        bridgeSB.append("p = JSON.stringify(a1);");
        //参数为cb
        bridgeSB.append("} else if(typeof (a1) == 'function') {");
        // A lone function becomes the callback and p stays null; any other single value, such as a
        // string or number, is dropped and both stay null.
        bridgeSB.append("cb = makeCbGuid();mdcallbacks[cb] = a1;};");
        //常规情况2，参数有两个
        bridgeSB.append("}else if(l == 2){a1 = args[0];");
        //情况2.1，参数一为json
        bridgeSB.append("if (typeof (a1) == 'object') {p = JSON.stringify(a1);}");
        //情况2.2，参数二为cb
        bridgeSB.append("callback = args[1];");
        // With two arguments, a non-object first value leaves p null and a non-function second
        // value leaves cb null; a stored callback is kept under its id for callByMDNativie.
        bridgeSB.append("if (typeof (callback) == 'function') {cb = makeCbGuid();");
        bridgeSB.append("mdcallbacks[cb] = callback;}};");

        // With zero arguments p and cb are both null, yet dispatch still happens; mdDispatcher is
        // not defined by this script, so it must already exist on the page.
        bridgeSB.append("return mdDispatcher.dispatch(navObj, navMethod, p, cb);};");
        bridgeSB.append("function makeCbGuid() {");
        // S4 yields four hex digits: (1 + r) * 0x10000 lies in [0x10000, 0x20000), | 0 truncates
        // it, and dropping the leading '1' leaves four. For r = 0.5 this gives 0x18000, then
        // '18000', then '8000'; four S4 calls make a 16-digit id.
        bridgeSB.append("function S4() {return (((1 + Math.random()) * 0x10000) | 0).toString(16).substring(1);};");
        bridgeSB.append("return (S4() + S4() + S4() + S4());};");
        bridgeSB.append("function paseJson(ret){");
        // Only strings starting with '{' are parsed as JSON; arrays in brackets, plain text, null
        // and the empty string come back unchanged.
        bridgeSB.append("if (ret && (ret.indexOf('{') == 0)) {return JSON.parse(ret);};");
        bridgeSB.append("return ret;};");
        // An unknown id is ignored; the result and the error both pass through paseJson before
        // reaching the callback.
        bridgeSB.append("m.callByMDNativie = function(guid, ret, err) {");
        bridgeSB.append("var callback = mdcallbacks[guid];");
        bridgeSB.append("if (callback) {callback(paseJson(ret), paseJson(err));}};");
        // Lets native code replace or add any md property later, including the fields baked in
        // below, which otherwise keep the values read when this class was initialised.
        bridgeSB.append("m.setmdpinfo = function(property, ret) {");
        bridgeSB.append("m[property] = paseJson(ret);};");
        // Config and device values are read only once here, so every page that runs bridgeScript
        // gets the same snapshot.
        Context context = MDApplication.getContext();
        ConfigInfo configInfo = AppConfigLoader.load(context);
        //生成常用全局变量
        bridgeSB.append("m.appId='" + JsBridge.escapeJs(configInfo.appInfo.id) + "';");
        bridgeSB.append("m.appName='" + JsBridge.escapeJs(configInfo.appInfo.appName) + "';");
        bridgeSB.append("m.appVersion='" + JsBridge.escapeJs(configInfo.appInfo.version) + "';");
        bridgeSB.append("m.systemType='" + Constants.PLATFORM_NAME + "';");
        bridgeSB.append("m.systemVersion='" + JsBridge.escapeJs(DeviceInfoUtil.getSystemVersion()) + "';");
        bridgeSB.append("m.engineVersion='" + Constants.APP_VERSION + "';");
        bridgeSB.append("m.deviceId='" + JsBridge.escapeJs(DeviceInfoUtil.getDeviceId(context)) + "';");
        bridgeSB.append("m.deviceModel='" + JsBridge.escapeJs(DeviceInfoUtil.getDeviceModel()) + "';");
        bridgeSB.append("m.operator='" + JsBridge.escapeJs(DeviceInfoUtil.getOperator(context)) + "';");
        bridgeSB.append("m.connectionType='" + JsBridge.escapeJs(DeviceInfoUtil.getConnectionType(context)) + "';");
        // Screen sizes and statusBarAppearance are appended without quotes, so they arrive as JS
        // literals rather than strings.
        bridgeSB.append("m.screenWidth=" + DeviceInfoUtil.getScreenWidth(context) + ";");
        bridgeSB.append("m.screenHeight=" + DeviceInfoUtil.getScreenHeight(context) + ";");
        bridgeSB.append("m.statusBarAppearance=" + configInfo.appSetting.statusBarAppearance + ";");

        //多窗口相关
        bridgeSB.append("m.openWin=function(){return m.mdp('md','openWin',arguments)};");
        bridgeSB.append("m.closeWin=function(){return m.mdp('md','closeWin',arguments)};");
        bridgeSB.append("m.closeToWin=function(){return m.mdp('md','closeToWin',arguments)};");
        bridgeSB.append("m.setWinAttr=function(){return m.mdp('md','setWinAttr',arguments)};");
        bridgeSB.append("m.addEventListener=function(){return m.mdp('md','addEventListener',arguments)};");
        bridgeSB.append("m.sendEvent=function(){return m.mdp('md','sendEvent',arguments)};");
        bridgeSB.append("m.removeEventListener=function(){return m.mdp('md','removeEventListener',arguments)};");
        bridgeSB.append("m.getEventList=function(){return m.mdp('md','getEventList',arguments)};");

        //多HTML相关
        bridgeSB.append("m.openFrame=function(){return m.mdp('md','openFrame',arguments)};");
        bridgeSB.append("m.toast=function(){return m.mdp('md','toast',arguments)};");
        bridgeSB.append("m.bringFrameToFront=function(){return m.mdp('md','bringFrameToFront',arguments)};");
        bridgeSB.append("m.sendFrameToBack=function(){return m.mdp('md','sendFrameToBack',arguments)};");
        bridgeSB.append("m.closeFrame=function(){return m.mdp('md','closeFrame',arguments)};");
        bridgeSB.append("m.setFrameAttr=function(){return m.mdp('md','setFrameAttr',arguments)};");
        bridgeSB.append("m.doFrameAnimation=function(){return m.mdp('md','doFrameAnimation',arguments)};");
        bridgeSB.append("m.openFrameGroup=function(){return m.mdp('md','openFrameGroup',arguments)};");
        bridgeSB.append("m.closeFrameGroup=function(){return m.mdp('md','closeFrameGroup',arguments)};");
        bridgeSB.append("m.setFrameGroupAttr=function(){return m.mdp('md','setFrameGroupAttr',arguments)};");
        bridgeSB.append("m.setFrameGroupIndex=function(){return m.mdp('md','setFrameGroupIndex',arguments)};");

        //窗口相关
        bridgeSB.append("m.alert=function(){return m.mdp('md','alert',arguments)};");
        bridgeSB.append("m.confirm=function(){return m.mdp('md','confirm',arguments)};");
        bridgeSB.append("m.prompt=function(){return m.mdp('md','prompt',arguments)};");
        bridgeSB.append("m.actionSheet=function(){return m.mdp('md','actionSheet',arguments)};");
        bridgeSB.append("m.showProgress=function(){return m.mdp('md','showProgress',arguments)};");
        bridgeSB.append("m.hideProgress=function(){return m.mdp('md','hideProgress',arguments)};");
        bridgeSB.append("m.openPicker=function(){return m.mdp('md','openPicker',arguments)};");

        //网络相关
        bridgeSB.append("m.ajax=function(){return m.mdp('md','ajax',arguments)};");
        bridgeSB.append("m.cancelAjax=function(){return m.mdp('md','cancelAjax',arguments)};");
        bridgeSB.append("m.download=function(){return m.mdp('md','download',arguments)};");
        bridgeSB.append("m.cancelDownload=function(){return m.mdp('md','cancelDownload',arguments)};");

        //逻辑相关
        bridgeSB.append("m.removeLaunchView=function(){return m.mdp('md','removeLaunchView',arguments)};");
        bridgeSB.append("m.execScript=function(){return m.mdp('md','execScript',arguments)};");

        //通知相关
        bridgeSB.append("m.sendLocalNotification=function(){return m.mdp('md','sendLocalNotification',arguments)};");
        bridgeSB.append("m.cancelLocalNotification=function(){return m.mdp('md','cancelLocalNotification',arguments)};");

        //存储系统相关
        bridgeSB.append("m.setPrefs=function(){return m.mdp('md','setPrefs',arguments)};");
        bridgeSB.append("m.getPrefs=function(){return m.mdp('md','getPrefs',arguments)};");
        bridgeSB.append("m.removePrefs=function(){return m.mdp('md','removePrefs',arguments)};");

        //数据库相关
        bridgeSB.append("m.openDatabase=function(){return m.mdp('md','openDatabase',arguments)};");
        bridgeSB.append("m.closeDatabase=function(){return m.mdp('md','closeDatabase',arguments)};");
        bridgeSB.append("m.executeSql=function(){return m.mdp('md','executeSql',arguments)};");
        bridgeSB.append("m.transaction=function(){return m.mdp('md','transaction',arguments)};");
        bridgeSB.append("m.selectSql=function(){return m.mdp('md','selectSql',arguments)};");

        //地图相关
        bridgeSB.append("m.startLocation=function(){return m.mdp('md','startLocation',arguments)};");
        bridgeSB.append("m.stopLocation=function(){return m.mdp('md','stopLocation',arguments)};");
        bridgeSB.append("m.getAddress=function(){return m.mdp('md','getAddress',arguments)};");

        //打开第三方应用
        bridgeSB.append("m.call=function(){return m.mdp('md','call',arguments)};");
        bridgeSB.append("m.sms=function(){return m.mdp('md','sms',arguments)};");
        bridgeSB.append("m.mail=function(){return m.mdp('md','mail',arguments)};");

        //应用管理
        bridgeSB.append("m.getSchemeURLRealPath=function(){return m.mdp('md','getSchemeURLRealPath',arguments)};");
        bridgeSB.append("m.installApp=function(){return m.mdp('md','installApp',arguments)};");
        bridgeSB.append("m.openApp=function(){return m.mdp('md','openApp',arguments)},");
        bridgeSB.append("m.appIsInstalled=function(){return m.mdp('md','appIsInstalled',arguments)};");
        bridgeSB.append("m.rebootApp=function(){return m.mdp('md','rebootApp',arguments)};");

        //媒体相关JS接口
        bridgeSB.append("m.getMedia=function(){return m.mdp('md','getMedia',arguments)};");
        bridgeSB.append("m.saveMediaToAlbum=function(){return m.mdp('md','saveMediaToAlbum',arguments)};");
        bridgeSB.append("m.startRecord=function(){return m.mdp('md','startRecord',arguments)};");
        bridgeSB.append("m.stopRecord=function(){return m.mdp('md','stopRecord',arguments)};");
        bridgeSB.append("m.startPlay=function(){return m.mdp('md','startPlay',arguments)};");
        bridgeSB.append("m.setPlayMode=function(){return m.mdp('md','setPlayMode',arguments)};");
        bridgeSB.append("m.stopPlay=function(){return m.mdp('md','stopPlay',arguments)};");
        bridgeSB.append("m.openVideo=function(){return m.mdp('md','openVideo',arguments)};");

        //WebView
        bridgeSB.append("m.canGoBack=function(){return m.mdp('md','canGoBack',arguments)};");
        bridgeSB.append("m.goBack=function(){return m.mdp('md','goBack',arguments)};");
        bridgeSB.append("m.canGoForward=function(){return m.mdp('md','canGoForward',arguments)};");
        bridgeSB.append("m.goForward=function(){return m.mdp('md','goForward',arguments)};");

        // Publishing m as window.md is the last step, so md appears only once every method above
        // is in place.
        bridgeSB.append("window.md = m;})(window)");
        bridgeScript = bridgeSB.toString();

    }

}
