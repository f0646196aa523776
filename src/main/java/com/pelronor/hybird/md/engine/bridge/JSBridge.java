/*
 * Connects web pages in an MDWebview to native device and window features. Each bridge method
 * takes a JSON string plus a callback id, parses the string with Gson into an entity class or a
 * string map, and calls a helper: the window holder, dialogs, the database manager, the request
 * queue, notifications or media APIs. It answers through excuteCallback or sendCallback, or, for
 * several database and query methods, by returning the JSON string when no callback id was given.
 * Network requests are kept in pendingRequests under their tag or URL so cancelAjax and
 * cancelDownload can find them later. Media capture spans two calls: getMedia stores callbackId
 * and mediaParam and launches an activity, and onActivityResult later reads those fields to build
 * the reply.
 */
package com.pelronor.hybird.md.engine.bridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelronor.hybird.md.engine.net.AbstractRequest;
import com.pelronor.hybird.md.engine.net.RequestParams;
import com.pelronor.hybird.md.engine.net.request.FileDownloadRequest;
import com.pelronor.hybird.md.engine.net.request.HttpRequest;
import com.pelronor.hybird.md.engine.net.request.RequestQueue;
import com.pelronor.hybird.md.engine.app.AppUtil;
import com.pelronor.hybird.md.engine.app.NotificationUtil;
import com.pelronor.hybird.md.engine.db.DatabaseManager;
import com.pelronor.hybird.md.engine.log.LogConfig;
import com.pelronor.hybird.md.engine.location.LocationHelper;
import com.pelronor.hybird.md.engine.ui.DialogUtil;
import com.pelronor.hybird.md.engine.ui.ToastUtil;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.EmailBodyParam;
import com.pelronor.hybird.md.engine.entity.FrameAnimation;
import com.pelronor.hybird.md.engine.entity.MDDownload;
import com.pelronor.hybird.md.engine.entity.MDMedia;
import com.pelronor.hybird.md.engine.entity.MDRequest;
import com.pelronor.hybird.md.engine.entity.SmsParam;
import com.pelronor.hybird.md.engine.entity.UIActionSheetParam;
import com.pelronor.hybird.md.engine.entity.UIAlertParam;
import com.pelronor.hybird.md.engine.entity.UIDatePickerParam;
import com.pelronor.hybird.md.engine.entity.UIProgressParam;
import com.pelronor.hybird.md.engine.entity.UIPromptParam;
import com.pelronor.hybird.md.engine.entity.UIToastParam;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.util.Constants;
import com.pelronor.hybird.md.engine.util.FileDirs;
import com.pelronor.hybird.md.engine.util.ImageUtil;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.util.PathUtil;
import com.pelronor.hybird.md.engine.prefs.PrefsHelper;
import com.pelronor.hybird.md.engine.util.UriUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's NewApi check is switched off for the whole class; setPlayMode is the one place that
 * guards a newer call with an explicit SDK version check.
 */
@SuppressLint("NewApi")
public class JSBridge extends MDModule {
    /**
     * Passed to setModuleName in the constructor, so "md" is the name this module is registered
     * under.
     */
    public static final String MODULE_NAME = "md";


    /**
     * One dialog at a time: showProgress builds a new one only when none is showing, and
     * hideProgress dismisses it without clearing the field.
     */
    private ProgressDialog progressDialog;
    /**
     * Created lazily on the first startLocation call and reused afterwards, so settings from
     * earlier calls carry over.
     */
    private LocationHelper locationHelper;
    /**
     * Replaced on every startLocation call, so only the most recent caller's id is held.
     */
    String locationCallbackId;
    /**
     * Kept between calls: an actionSheet call with an empty param reuses the last parsed value, or
     * null if there was none.
     */
    UIActionSheetParam actionSheetParam = null;
    /**
     * Holds the dialog returned by the most recent actionSheet call.
     */
    AlertDialog alertDialog = null;
    /**
     * Non-null only while a recording started by startRecord is running; stopRecord releases it
     * and sets it back to null.
     */
    private MediaRecorder mediaRecorder;
    /**
     * Non-null only while playback started by startPlay is active; stopPlay releases and clears
     * it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Target file of the latest startRecord; stopRecord reports it, and the system-recorder result
     * in onActivityResult copies into it.
     */
    private String audioFilePath;

    /**
     * Distinct request codes tell onActivityResult which launch produced the result it receives.
     */
    private static final int REQUEST_CAPTURE_PHOTO = 201;
    private static final int REQUEST_PICK_IMAGE = 202;
    private static final int REQUEST_PICK_VIDEO = 203;
    private static final int REQUEST_CAPTURE_VIDEO = 204;
    private static final int REQUEST_RECORD_AUDIO = 205;

    /**
     * Output file handed to the camera app; it is deleted once its compressed copy exists.
     */
    private File photoFile;
    /**
     * Set by compressPhoto before compressing, then read by sendPhotoResult and the album save.
     */
    private File compressedFile;
    /**
     * Output file handed to the video camera; its path and duration are reported when capture
     * succeeds.
     */
    private File videoFile;
    /**
     * Hides the callbackId parameter in most methods; only getMedia writes it, and the photo and
     * video result senders read it after the activity returns.
     */
    private String callbackId;
    /**
     * Options from the last getMedia call (media type, source, encoding, quality, size, base64
     * output), read again when the activity result arrives.
     */
    private MDMedia mediaParam;

   

    /**
     * The module name must be set at construction so the module can be addressed by that name.
     */
    public JSBridge(Context c, MDWebview w) {
        super(c, w);
        setModuleName(MODULE_NAME);
    }

    /**
     * Created lazily by putPendingRequest; keys are ajax tags or raw download URLs, and entries
     * are removed on cancel or through removePendingRequest.
     */
    public HashMap<String, AbstractRequest<?>> pendingRequests;

    /**
     * Turns the request's data and headers into RequestParams. Each entry under "values" becomes a
     * string parameter, and each entry under "files" becomes a file parameter. For example,
     * {"values":{"a":"1"},"files":{"img":["/x","/y"],"doc":"/z"}} gives parameter a=1, a file set
     * {"/x","/y"} under img and a single file /z under doc. Headers are copied as strings. A null
     * data or headers object is skipped, so an empty RequestParams is valid.
     */
    private RequestParams buildRequestParams(MDRequest mdHttpTask) {
        RequestParams rp = new RequestParams();
        if (mdHttpTask.data != null) {
            JsonObject data = mdHttpTask.data;
            if (data.has("values")) {
                JsonObject dataValues = data.getAsJsonObject("values");
                Set<Map.Entry<String, JsonElement>> entrySet = dataValues.entrySet();
                for (Map.Entry<String, JsonElement> entry : entrySet) {
                    rp.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
            if (data.has("files")) {
                JsonObject dataValues = data.getAsJsonObject("files");
                Set<Map.Entry<String, JsonElement>> entrySet = dataValues.entrySet();
                for (Map.Entry<String, JsonElement> entry : entrySet) {
                    String key = entry.getKey();
                    JsonElement value = entry.getValue();
                    // An array value means several files under one field name; because a HashSet
                    // is used, duplicate paths collapse and order is not kept.
                    if (value instanceof JsonArray) {
                        JsonArray arrayValue = value.getAsJsonArray();
                        int size = arrayValue.size();
                        // A fresh single-entry map is passed to putFiles for each array-valued
                        // key.
                        HashMap<String, Set<String>> map = new HashMap<String, Set<String>>();
                        Set<String> set = new HashSet<String>();
                        for (int i = 0; i < size; i++) {
                            set.add(arrayValue.get(i).getAsString());
                        }
                        map.put(key, set);
                        rp.putFiles(map);
                    } else {
                        rp.putFile(key, value.getAsString());
                    }
                }
            }
        }
        if (mdHttpTask.headers != null) {
            Set<Map.Entry<String, JsonElement>> entrySet = mdHttpTask.headers.entrySet();
            for (Map.Entry<String, JsonElement> entry : entrySet) {
                rp.putHeader(entry.getKey(), entry.getValue().getAsString());
            }
        }
        return rp;
    }

    /**
     * Shows an action sheet; the item and cancel listeners get this bridge and the callback id, so
     * selection results go back to the page that asked.
     */
    public void actionSheet(String param, String callbackId) {
        if (!MDTextUtil.isEmpty(param)) {
            actionSheetParam = MDGsonUtil.getInstance().fromJson(param, UIActionSheetParam.class);
        }
        alertDialog = DialogUtil.showActionSheet(actionSheetParam, mContext, new ActionSheetItemListener(this, callbackId), new ActionSheetCancelListener(this, callbackId));
    }

    /**
     * Registers callbackId under the event name on the webview, so later events with that name can
     * be delivered to the page; an empty param or name does nothing.
     */
    public void addEventListener(String param, String callbackId) {
        LogConfig.log(param);
        if (!MDTextUtil.isEmpty(param)) {
            Map<String, String> parmaMap = MDGsonUtil.jsonToMap(param);
            String eventName = parmaMap.get("name");
            if (!MDTextUtil.isEmpty(eventName)) {
                mdWebview.addCallback(eventName, callbackId);
            }
        }

    }

    /**
     * Builds and queues an HTTP request from an MDRequest. Nothing happens for an empty param or
     * URL. Success, error and progress listeners each get the task and a CallbackInfo carrying
     * callbackId, so every outcome reaches the same page callback.
     */
    public void ajax(String param, String callbackId) {
        if (MDTextUtil.isEmpty(param)) {
            return;
        }
        LogConfig.log(param);
        MDRequest mdHttpTask = MDGsonUtil.getInstance().fromJson(param, MDRequest.class);
        if (MDTextUtil.isEmpty(mdHttpTask.url)) {
            return;
        }
        RequestParams rp = buildRequestParams(mdHttpTask);
        CallbackInfo info = new CallbackInfo();
        info.callbackId = callbackId;
        // GET requests (or no method) have their URL percent-encoded while the listed characters
        // are kept, so separators such as /, ?, = and & survive; a space becomes %20.
        if(MDTextUtil.isEmpty(mdHttpTask.method) || mdHttpTask.method.equals(Constants.HTTP_GET)){
        	 mdHttpTask.url = Uri.encode(mdHttpTask.url,"/?:=&#@+$");
        }
        HttpRequest httpRequest = new HttpRequest(mdHttpTask.url, rp, new AjaxSuccessListener(this, mdHttpTask, info), new AjaxErrorListener(this, info, mdHttpTask), new AjaxProgressListener(this, mdHttpTask, info));
        httpRequest.setCache(mdHttpTask.cache);
        // The timeout arrives in seconds: 30 becomes 30000 ms. Zero or a negative value leaves the
        // request's own default.
        if (mdHttpTask.timeout > 0) {
            httpRequest.setTimeout(mdHttpTask.timeout * 1000);
        }
        // Registered before it is queued so cancelAjax can find it by tag; a request with an empty
        // tag cannot be cancelled later.
        putPendingRequest(mdHttpTask.tag, httpRequest);
        // POST uses the queue's addPost path; GET, no method and any other method all go through
        // add.
        if (MDTextUtil.isEmpty(mdHttpTask.method) || mdHttpTask.method.equals(Constants.HTTP_GET))
            RequestQueue.getInstance(mContext).add(httpRequest);
        else if (mdHttpTask.method.equals(Constants.HTTP_POST))
            RequestQueue.getInstance(mContext).addPost(httpRequest);
        else
            RequestQueue.getInstance(mContext).add(httpRequest);
    }

    /**
     * Package-visible so other classes in the package can drop a finished entry; it does nothing
     * when the map was never created or the key is empty.
     */
    void removePendingRequest(String key) {
        if (pendingRequests == null || MDTextUtil.isEmpty(key)) {
            return;
        }
        pendingRequests.remove(key);
    }

    /**
     * Creates the map on first use; requests with an empty key are not stored, though the map is
     * still created.
     */
    private void putPendingRequest(String key, AbstractRequest<?> request) {
        if (pendingRequests == null)
            pendingRequests = new HashMap<String, AbstractRequest<?>>();
        if (!MDTextUtil.isEmpty(key))
            pendingRequests.put(key, request);
    }

    /**
     * A plain alert: no callback is registered, so the page gets no reply when it closes.
     */
    public void alert(String param, String callbackId) {
        UIAlertParam ap = null;
        if (!MDTextUtil.isEmpty(param)) {
            ap = MDGsonUtil.getInstance().fromJson(param, UIAlertParam.class);
        }
        DialogUtil.showAlert(ap, mContext);
    }

    /**
     * Returns "true" or "false" as text, built from AppUtil.isInstalled for the appBundle value;
     * the first call only feeds the debug log.
     */
    public String appIsInstalled(String param, String callbackId) {
        Map<String, String> parmaMap = MDGsonUtil.jsonToMap(param);
        LogConfig.debug("isinstalled", AppUtil.isInstalled(parmaMap.get("appBundle"), mContext) + "");
        return AppUtil.isInstalled(parmaMap.get("appBundle"), mContext) + "";
    }

    /**
     * Moves the frame named by "from" above "to"; without "from" nothing moves, and a missing "to"
     * is passed on as null.
     */
    public void bringFrameToFront(String param, String callbackId) {
        LogConfig.log(param);
        if (!MDTextUtil.isEmpty(param)) {
            Map<String, String> parmaMap = MDGsonUtil.jsonToMap(param);
            String from = parmaMap.get("from");
            if (!MDTextUtil.isEmpty(from)) {
                String to = parmaMap.get("to");
                mdWebview.getWindowHolder().moveFrameAbove(from, to);
            }
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the new-task flag lets
     * startActivity work when mContext is not an Activity.
     */
    public void call(String param, String callbackId) {
        Map<String, String> map = MDGsonUtil.jsonToMap(param);
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + map.get("number")));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * With no param, asks the main webview; with a param, asks the frame named in "name".
     * Unparseable JSON leaves the answer false. The reply is {"status":true} or {"status":false}.
     */
    public void canGoBack(String param, String callbackId) {
        boolean canGoBack = false;
        if (MDTextUtil.isEmpty(param)) {
            canGoBack = mdWebview.canGoBack();
        } else {
            try {
                JSONObject json = new JSONObject(param);
                String name = json.optString("name");
                canGoBack = mdWebview.getWindowHolder().canFrameGoBack(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put("status", canGoBack);
            excuteCallback(callbackId, json.toString(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same pattern as canGoBack, but for forward history, on the main webview or a named frame.
     */
    public void canGoForward(String param, String callbackId) {
        boolean canGoForward = false;
        if (MDTextUtil.isEmpty(param)) {
            canGoForward = mdWebview.canGoForward();
        } else {
            try {
                JSONObject json = new JSONObject(param);
                String name = json.optString("name");
                canGoForward = mdWebview.getWindowHolder().canFrameGoForward(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put("status", canGoForward);
            excuteCallback(callbackId, json.toString(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing before cancelling means a cancelled request cannot be found or cancelled again
     * under the same tag.
     */
    public void cancelAjax(String param, String callbackId) {
        if (!MDTextUtil.isEmpty(param)) {
            Map<String, String> parmaMap = MDGsonUtil.jsonToMap(param);
            String tag = parmaMap.get("tag");
            if (!MDTextUtil.isEmpty(tag)) {
                if (pendingRequests != null) {
                    AbstractRequest<?> request = pendingRequests.remove(tag);
                    if (request != null)
                        request.cancel();
                }
            }
        }
    }

    /**
     * Downloads are stored under their raw URL (not the encoded one sent to the server), so the
     * page must pass the same URL it gave to download.
     */
    public void cancelDownload(String param, String callbackId) {
        if (!MDTextUtil.isEmpty(param)) {
            Map<String, String> parmaMap = MDGsonUtil.jsonToMap(param);
            String url = parmaMap.get("url");
            if (!MDTextUtil.isEmpty(url)) {
                if (pendingRequests != null) {
                    FileDownloadRequest request = (FileDownloadRequest) pendingRequests.remove(url);
                    if (request != null)
                        request.cancelDownload();
                }
            }
        }
    }

    /**
     * With no param, notification id 0 is cancelled. With a param, a missing or non-integer "id"
     * throws JSONException, which is logged, and nothing is cancelled.
     */
    public void cancelLocalNotification(String param, String callbackId) {
        if (MDTextUtil.isEmpty(param)) {
            NotificationUtil.getInstance(mContext).cancel(0);
        } else {
            try {
                JSONObject json = new JSONObject(param);
                NotificationUtil.getInstance(mContext).cancel(json.getInt("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes the named database and replies {"status":...}. With a callback id the JSON goes to
     * the callback and null is returned; otherwise the JSON is returned to the caller directly.
     */
    public String closeDatabase(String param, String callbackId) {
        Map<String, String> map = MDGsonUtil.jsonToMap(param);
        String name = map.get("name");
        String path = map.get("path");
        boolean status = DatabaseManager.getInstance().close(name, path, mContext.getApplicationContext());
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", status);
        String json = MDGsonUtil.getInstance().toJson(result);
        if (!TextUtils.isEmpty(callbackId)) {
            excuteCallback(callbackId, json, null);
            return null;
        } else {
            return json;
        }
    }

    /**
     * No param closes this webview's own frame; with a param, an empty "name" stops the call
     * instead of falling back to the own frame.
     */
    public void closeFrame(String param, String callbackId) {
        LogConfig.log(param);
        String name = null;
        if (MDTextUtil.isEmpty(param)) {
            name = mdWebview.getFrameName();
        } else {
            Map<String, String> parmaMap = MDGsonUtil.jsonToMap(param);
            name = parmaMap.get("name");
            if (MDTextUtil.isEmpty(name)) return;
        }
        mdWebview.getWindowHolder().closeFrame(name);
    }

    /**
     * Needs a non-empty group name; anything else is ignored.
     */
    public void closeFrameGroup(String param, String callbackId) {
        if (!MDTextUtil.isEmpty(param)) {
            Map<String, String> parmaMap = MDGsonUtil.jsonToMap(param);
            String name = parmaMap.get("name");
            if (!MDTextUtil.isEmpty(name)) {
                mdWebview.getWindowHolder().closeFrameGroup(name);
            }
        }
    }

    /**
     * The raw param string, not a parsed field, is passed as the target window.
     */
    public void closeToWin(String param, String callbackId) {
        LogConfig.log(param);
        mdWebview.getWindowHolder().closeToWindow(param);
    }

    /**
     * An empty param passes null to finishWindow, leaving the choice of window to the window
     * holder.
     */
    public void closeWin(String param, String callbackId) {
        WindowParam wp = null;
        if (!MDTextUtil.isEmpty(param)) {
            wp = MDGsonUtil.getInstance().fromJson(param, WindowParam.class);
        }
        mdWebview.getWindowHolder().finishWindow(wp);
    }

    /**
     * The confirm listener gets the callback id so the chosen button is reported back to the page.
     */
    public void confirm(String param, String callbackId) {

        UIAlertParam ap = null;
        if (!MDTextUtil.isEmpty(param)) {
            ap = MDGsonUtil.getInstance().fromJson(param, UIAlertParam.class);
        }
        DialogUtil.showConfirm(ap, mContext, new ConfirmClickListener(this, callbackId));
    }

    /**
     * Nothing plays for an empty param; the callback id goes to the window holder so the animation
     * can report back.
     */
    public void doFrameAnimation(String param, String callbackId) {
        LogConfig.log(param);
        FrameAnimation anim = null;
        if (!MDTextUtil.isEmpty(param)) {
            anim = MDGsonUtil.getInstance().fromJson(param, FrameAnimation.class);
            mdWebview.getWindowHolder().playFrameAnimation(anim, callbackId);
        }
    }

    /**
     * Downloads d.url to savePath once that path is mapped to a real file-system path. Both url
     * and savePath must be non-empty. The parent directories are created first so the request can
     * write the file. The success and error listeners share one JSONObject and CallbackInfo to
     * build the reply.
     */
    public void download(final String param, final String callbackId) {

        if (!MDTextUtil.isEmpty(param)) {
            final MDDownload d = MDGsonUtil.getInstance().fromJson(param, MDDownload.class);
            if (MDTextUtil.isEmpty(d.url) || MDTextUtil.isEmpty(d.savePath)) {
                return;
            }
            String savePath = MDModlueUtil.getRealFsPath(d.savePath, mContext.getApplicationContext());
            LogConfig.log(savePath);
            File saveFile = new File(savePath);
            File parentDir = saveFile.getParentFile();
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            final CallbackInfo ci = new CallbackInfo();
            ci.callbackId = callbackId;
            final JSONObject json = new JSONObject();
            String encodedUrl = Uri.encode(d.url, "/?:=&#@+$");
            FileDownloadRequest request = new FileDownloadRequest(encodedUrl, saveFile, new DownloadSuccessListener(this, d, json, saveFile, ci), new DownloadErrorListener(this, d, json, ci), new DownloadProgressListener(this, d));
            // The key is the unencoded URL, matching what cancelDownload looks up.
            putPendingRequest(d.url, request);
            RequestQueue.getInstance(mContext).add(request);

        }
    }

    /**
     * Runs "script" in a window given by "name", a frame given by "frameName", or both; at least
     * one must be non-empty, otherwise nothing runs.
     */
    public void execScript(String param, String callbackId) {
        LogConfig.log(param);
        if (!MDTextUtil.isEmpty(param)) {
            Map<String, String> parmaMap = MDGsonUtil.jsonToMap(param);
            String js = parmaMap.get("script");
            if (!MDTextUtil.isEmpty(js)) {
                String name = parmaMap.get("name");
                String frameName = parmaMap.get("frameName");
                if (!MDTextUtil.isEmpty(name) || !MDTextUtil.isEmpty(frameName))
                    mdWebview.getWindowHolder().executeScriptInWindow(name, frameName, js);
            }
        }
    }

    /**
     * Runs a non-query statement. The result map holds "status" on success or "msg" with the
     * exception text on failure, never both. Reply routing follows the callback-or-return pattern
     * used by closeDatabase.
     */
    public String executeSql(String param, String callbackId) {
        Map<String, String> map = MDGsonUtil.jsonToMap(param);
        Map<String, Object> result = new HashMap<String, Object>();
        try {
            boolean status = DatabaseManager.getInstance().execute(map.get("name"), map.get("path"), map.get("sql"), mContext.getApplicationContext());
            result.put("status", status);
        } catch (Exception e) {
            result.put("msg", e.getMessage());
            e.printStackTrace();
        }
        String json = MDGsonUtil.getInstance().toJson(result);
        if (!TextUtils.isEmpty(callbackId)) {
            excuteCallback(callbackId, json, null);
            return null;
        }
        return json;
    }

    /**
     * Builds a reverse-geocoding POST from "latitude" and "longitude", with the location sent as
     * "lat,lng" and JSON output requested. Missing coordinates come from optDouble as NaN, giving
     * "NaN,NaN". If the param cannot be parsed, url stays empty and the params stay empty, but a
     * request is still built and queued.
     */
    public void getAddress(String param, String callbackId) {

        RequestParams rp = new RequestParams();
        String url = "";
        try {
            JSONObject json = new JSONObject(param);
            url = "http://api.map.baidu.com/geocoder/v2/";
            rp.put("location", json.optDouble("latitude") + "," + json.optDouble("longitude"));
            rp.put("ak", "YOUR_BAIDU_MAP_AK");
            rp.put("output", "json");
            rp.put("pois", "1");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest request = new HttpRequest(url, rp, new AddressSuccessListener(this, callbackId), new AddressErrorListener(this, callbackId));
        RequestQueue.getInstance(mContext).addPost(request);

    }

    /**
     * With no "name", returns the webview's registered callback names; otherwise evaluates in the
     * named window and optional frame and returns that result. Routing follows the
     * callback-or-return pattern.
     */
    public String getEventList(String json, String paramsCallbackId) {
        Map<String, String> map = MDGsonUtil.jsonToMap(json);
        String name = map.get("name");
        String returnJson = null;
        if (MDTextUtil.isEmpty(name)) {
            returnJson = mdWebview.getCallbackNames();
        } else {
            String frameName = map.get("frameName");
            returnJson = mdWebview.getWindowHolder().evaluateWithReturn(name, frameName);
        }
        if (!TextUtils.isEmpty(paramsCallbackId)) {
            excuteCallback(paramsCallbackId, returnJson, null);
            return null;
        }
        return returnJson;
    }

    /**
     * Picks one of four launches from mediaType ("video" or "pic") and sourceType ("album" or
     * "camera"); other values are only logged. The callback id and options are stored in fields
     * first because the answer comes later, in onActivityResult.
     */
    public void getMedia(String param, String callbackId) {
        if (!MDTextUtil.isEmpty(param)) {
            this.callbackId = callbackId;
            mediaParam = MDGsonUtil.getInstance().fromJson(param, MDMedia.class);
            if (mediaParam.mediaType.equals("video")) {
                if (mediaParam.sourceType.equals("album")) {
                    pickVideo();
                } else if (mediaParam.sourceType.equals("camera")) {
                    captureVideo();
                } else {
                    LogConfig.log("不支持类型:" + mediaParam.sourceType);
                }
            } else if (mediaParam.mediaType.equals("pic")) {
                if (mediaParam.sourceType.equals("album")) {
                    pickPhoto();
                } else if (mediaParam.sourceType.equals("camera")) {
                    capturePhoto();
                } else {
                    LogConfig.log("不支持类型:" + mediaParam.sourceType);
                }
            } else {
                LogConfig.log("不支持类型:" + mediaParam.mediaType);
            }
        }
    }

    /**
     * Returns the stored string for "key", or null when it is absent; this always returns and
     * never uses the callback.
     */
    public String getPrefs(String json, String paramsCallbackId) {
        Map<String, String> map = MDGsonUtil.jsonToMap(json);
        return new PrefsHelper(mContext).getString(map.get("key"), null);
    }

    /**
     * Maps a scheme URL from "url" to a real file path through MDModlueUtil.
     */
    public String getSchemeURLRealPath(String json, String paramsCallbackId) {
        Map<String, String> map = MDGsonUtil.jsonToMap(json);
        return MDModlueUtil.getRealFilePath(map.get("url"), mContext.getApplicationContext());
    }

    /**
     * No param goes back in the main webview's history; otherwise the frame named in "name" goes
     * back.
     */
    public void goBack(String json, String paramsCallbackId) {
        if (MDTextUtil.isEmpty(json)) {
            mdWebview.goBack();
        } else {
            try {
                JSONObject object = new JSONObject(json);
                String name = object.optString("name");
                mdWebview.getWindowHolder().goFrameBack(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirror of goBack for forward navigation.
     */
    public void goForward(String json, String paramsCallbackId) {
        if (MDTextUtil.isEmpty(json)) {
            mdWebview.goForward();
        } else {
            try {
                JSONObject object = new JSONObject(json);
                String name = object.optString("name");
                mdWebview.getWindowHolder().goFrameForward(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only dismisses a dialog that is currently showing; the field itself is kept.
     */
    public void hideProgress(String param, String paramsCallbackId) {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    /**
     * The appUri is first mapped to a real file path, then handed to AppUtil for installation.
     */
    public void installApp(String json, String paramsCallbackId) {
        Map<String, String> parmaMap = MDGsonUtil.jsonToMap(json);
        String appUri = MDModlueUtil.getRealFilePath(parmaMap.get("appUri"), mContext.getApplicationContext());
        AppUtil.install(appUri, mContext);
    }

    /**
     * Fills a send-multiple intent with recipients, subject, body and attachments and lets the
     * user pick a mail app. Each attachment has its scheme stripped and is placed under the app
     * root directory as a file URI, so an app-relative path becomes an absolute file URI.
     */
    public void mail(String json, String paramsCallbackId) {
        EmailBodyParam mail = null;
        if (!MDTextUtil.isEmpty(json)) {
            mail = MDGsonUtil.getInstance().fromJson(json, EmailBodyParam.class);
        }
        Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);

        String[] tos = new String[mail.recipients.size()];
        for (int ix = 0; ix < tos.length; ix++) {

            tos[ix] = mail.recipients.get(ix);
        }
        i.putExtra(Intent.EXTRA_EMAIL, tos);
        i.putExtra(Intent.EXTRA_TEXT, mail.body);
        i.putExtra(Intent.EXTRA_SUBJECT, mail.subject);

        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (int ix = 0; ix < mail.attachments.size(); ix++) {
            uris.add(Uri.parse("file://" + FileDirs.getRootDir(mContext) + PathUtil.stripScheme(mail.attachments.get(ix))));
        }
        i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        i.setType("message/rfc822");
        mContext.startActivity(Intent.createChooser(i, "Choose Email Client"));
    }

    /**
     * Only RESULT_OK is handled; cancelled or failed launches send no reply. A single MediaPlayer
     * is created per result to read video durations and is released after the switch. super is
     * always called, even when the result code is not OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri uri;
        String filePath;
        if (resultCode == Activity.RESULT_OK) {
            MediaPlayer mp = new MediaPlayer();
            switch (requestCode) {
                case REQUEST_CAPTURE_PHOTO:
                    // The camera's raw file is compressed first; only on success is it optionally
                    // saved to the album and the raw file deleted.
                    if (compressPhoto(photoFile)) {
                        if (mediaParam.saveToPhotoAlbum) {
                            ImageUtil.saveToAlbum(compressedFile, mContext.getApplicationContext());
                        }
                        photoFile.delete();
                        sendPhotoResult(true, compressedFile.toString(), null, null);
                    } else {
                        sendPhotoResult(false, null, null, "获取数据出错");
                    }
                    break;
                case REQUEST_PICK_IMAGE:
                    // The chosen image is resolved from its content URI to a path and compressed
                    // into a new file; the picked original is left as it is.
                    uri = intent.getData();
                    filePath = UriUtil.getPath(mContext, uri);
                    if (compressPhoto(new File(filePath))) {
                        sendPhotoResult(true, compressedFile.toString(), null, null);
                    } else {
                        sendPhotoResult(false, null, null, "获取数据出错");
                    }
                    break;
                // Preparing the player reads the file's metadata; getDuration gives milliseconds,
                // for example 12500 for a clip of 12.5 seconds. Any failure sends an error reply.
                case REQUEST_PICK_VIDEO:
                    uri = intent.getData();
                    filePath = UriUtil.getPath(mContext, uri);
                    try {
                        mp.setDataSource(filePath);
                        mp.prepare();
                        int duration = mp.getDuration();
                        sendVideoResult(true, filePath, duration, null);
                    } catch (Exception e) {
                        sendVideoResult(false, null, 0, "获取数据出错");
                    }
                    break;
                case REQUEST_CAPTURE_VIDEO:
                    try {
                        mp.setDataSource(videoFile.getPath());
                        mp.prepare();
                        int duration = mp.getDuration();
                        sendVideoResult(true, videoFile.getPath(), duration, null);
                    } catch (Exception e) {
                        sendVideoResult(false, null, 0, "获取数据出错");
                    }
                    break;
                // The system recorder returns its own URI; its file is copied into audioFilePath
                // so the recording ends up at the path chosen in startRecord.
                case REQUEST_RECORD_AUDIO:
                    uri = intent.getData();
                    String path = UriUtil.getPath(mContext, uri);
                    copyFile(new File(path), new File(audioFilePath));
                    break;
            }
            mp.release();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * On success, "data" and "duration" are added only when filePath is non-empty, so an empty
     * path yields {}. On failure a fixed error text is sent to the stored callback id.
     */
    private void sendVideoResult(boolean status, String filePath, int duration, String errorMsg) {
        JSONObject result = new JSONObject();
        if (status) {
            try {
                if (!TextUtils.isEmpty(filePath)) {
                    result.put("data", filePath);
                }
                if (!TextUtils.isEmpty(filePath)) {
                    result.put("duration", duration);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            excuteCallback(callbackId, result.toString(), null);
        } else {
            excuteCallback(callbackId, null, "获取照片出错");
        }
    }

    /**
     * The base64 text is computed from compressedFile whenever destinationType is "base64" and the
     * file exists; otherwise base64Data is reset to null, so the value passed in is never used.
     * "base64Data" is only added when filePath is non-empty.
     */
    private void sendPhotoResult(boolean status, String filePath, String base64Data, String errorMsg) {
        JSONObject result = new JSONObject();
        if (mediaParam.destinationType.equals("base64") && compressedFile != null && compressedFile.exists()) {
            base64Data = ImageUtil.toBase64(compressedFile);
        } else {
            base64Data = null;
        }
        if (status) {
            try {
                if (!TextUtils.isEmpty(filePath)) {
                    result.put("data", filePath);
                }
                if (!TextUtils.isEmpty(filePath)) {
                    result.put("base64Data", base64Data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            excuteCallback(callbackId, result.toString(), null);
        } else {
            excuteCallback(callbackId, null, "获取照片出错");
        }
    }

    /**
     * The extension is "jpg" only for encodingType "jpg"; any other value gives "png".
     * compressedFile is assigned before compressing so callers can read it afterwards; the boolean
     * from ImageUtil.compress decides success.
     */
    private boolean compressPhoto(File target) {
        File compressDir = FileDirs.getCompressDir(mContext.getApplicationContext());
        String suffix = mediaParam.encodingType.equals("jpg") ? "jpg" : "png";
        compressedFile = new File(compressDir, createTimestamp() + "." + suffix);
        return ImageUtil.compress(target, compressedFile, mediaParam.quality, mediaParam.targetWidth, mediaParam.targetHeight);
    }

    /**
     * Opens any app offering video content; the chosen item returns under REQUEST_PICK_VIDEO.
     */
    private void pickVideo() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, REQUEST_PICK_VIDEO);
    }

    /**
     * Launches the system sound recorder with the target file as EXTRA_OUTPUT; the result arrives
     * under REQUEST_RECORD_AUDIO.
     */
    private void recordAudio(String path) {
        Intent intent = new Intent("android.provider.MediaStore.RECORD_SOUND");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        this.startActivityForResult(intent, REQUEST_RECORD_AUDIO);
    }

    /**
     * The output file is named before launch so onActivityResult can find it. EXTRA_VIDEO_QUALITY
     * 1 asks for high quality.
     */
    private void captureVideo() {
        videoFile = new File(FileDirs.getVideoDir(mContext), createTimestamp() + ".mp4");
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
        startActivityForResult(intent, REQUEST_CAPTURE_VIDEO);
    }

    /**
     * Hands the path, parsed as a URI, to any app that views video.
     */
    private void playVideo(String videoPath) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(videoPath), "video/*");
        mContext.startActivity(intent);
    }

    /**
     * The target file is created in the photo directory and its name stored in photoFile, because
     * the camera writes there and the result handler reads it from that field.
     */
    private void capturePhoto() {
        File tmpDir = FileDirs.getPhotoDir(mContext.getApplicationContext());
        String targetFile = createTimestamp() + ".png";
        photoFile = new File(tmpDir, targetFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(intent, REQUEST_CAPTURE_PHOTO);
    }

    /**
     * Picks from the shared external image store; the result returns under REQUEST_PICK_IMAGE.
     */
    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * Names have one-second resolution; with the "sss" field the seconds are padded to three
     * digits, so 14:05:07 ends in "1405007".
     */
    private String createTimestamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmsss", Locale.getDefault());
        return format.format(new Date());
    }

    /**
     * Opens the app whose package name is given in "androidPkg".
     */
    public void openApp(String param, String callbackId) {
        Map<String, String> parmaMap = MDGsonUtil.jsonToMap(param);
        String packageName = parmaMap.get("androidPkg");
        AppUtil.open(packageName, mContext);
    }

    /**
     * The raw param is passed straight to DatabaseManager. A JSONException leaves status false.
     * With a callback id the reply is sent through sendCallback and null is returned; otherwise
     * the JSON is returned.
     */
    public String openDatabase(String param, String callbackId) {
        boolean status = false;
        try {
            status = DatabaseManager.getInstance().open(mContext, param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", status);
        String json = MDGsonUtil.getInstance().toJson(result);
        if (!TextUtils.isEmpty(callbackId)) {
            CallbackInfo info = new CallbackInfo();
            info.callbackId = callbackId;
            info.data = json;
            mdWebview.sendCallback(info);
            return null;
        } else {
            return json;
        }
    }

    /**
     * Needs both name and url. pageParam is turned into a string for the frame. The url is
     * resolved against the current page's URL, so relative paths work the way they would in the
     * page.
     */
    public void openFrame(String param, String callbackId) {
        LogConfig.log(param);
        if (!MDTextUtil.isEmpty(param)) {
            WindowParam wp = MDGsonUtil.getInstance().fromJson(param, WindowParam.class);
            if (!MDTextUtil.isEmpty(wp.name) && !MDTextUtil.isEmpty(wp.url)) {
                if (wp.pageParam != null) {
                    wp.mdpageParams = wp.pageParam.toString();
                }
                wp.realUrl = PathUtil.resolveUrl(wp.url, mdWebview.getUrl());
                mdWebview.getWindowHolder().openFrame(wp);
            } else {
                LogConfig.log("name或者url为空");
            }

        }
    }

    /**
     * Each frame's url is resolved against the current page, and the current frame name is passed
     * as the group's owner context together with the callback id.
     */
    public void openFrameGroup(String param, String callbackId) {
        LogConfig.log(param);
        if (!MDTextUtil.isEmpty(param)) {
            WindowParam wp = MDGsonUtil.getInstance().fromJson(param, WindowParam.class);
            if (wp.pageParam != null) {
                wp.mdpageParams = wp.pageParam.toString();
            }
            if (wp != null && wp.frames != null) {
                for (WindowParam temp : wp.frames) {
                    temp.realUrl = PathUtil.resolveUrl(temp.url, mdWebview.getUrl());
                }
            }
            mdWebview.getWindowHolder().openFrameGroup(wp, mdWebview.getFrameName(), callbackId);
        }
    }

    /**
     * The same resultMap is handed to the confirm, cancel and dismiss listeners, so all three
     * share state for this one picker showing.
     */
    public void openPicker(String param, String callbackId) {
        LogConfig.debug("params", param);
        UIDatePickerParam dp = null;
        if (!MDTextUtil.isEmpty(param)) {
            dp = MDGsonUtil.getInstance().fromJson(param, UIDatePickerParam.class);
        }
        HashMap<String, Boolean> resultMap = new HashMap<String, Boolean>();
        DialogUtil.showPicker(dp, mContext, new PickerConfirmListener(this, resultMap, callbackId), new PickerCancelListener(this, resultMap, callbackId), new PickerDismissListener(this, resultMap, callbackId));
    }

    /**
     * Nothing plays when the path cannot be resolved; resolveMediaPath has already sent the error
     * reply.
     */
    public void openVideo(String param, String callbackId) {
        String filePath = resolveMediaPath(callbackId, param);
        if (filePath == null) return;
        playVideo(filePath);
    }

    /**
     * Needs name and url, and refuses the reserved root window name. pageParam is turned into a
     * string and the url resolved against the current page. windowBounces is copied only when the
     * raw param text contains "bounces", so leaving the key out keeps the window's default.
     */
    public void openWin(String param, String callbackId) {
        LogConfig.log("curent-----thread----:" + Thread.currentThread().getName());
        LogConfig.log(param);
        WindowParam wp = MDGsonUtil.getInstance().fromJson(param, WindowParam.class);
        if (!MDTextUtil.isEmpty(wp.name) && !MDTextUtil.isEmpty(wp.url)) {
            if (wp.name.equals(Constants.ROOT_WINDOW_NAME)) {
                LogConfig.log("window名字不能为root");
            } else {
                if (wp.pageParam != null) {
                    wp.mdpageParams = wp.pageParam.toString();
                }
                wp.realUrl = PathUtil.resolveUrl(wp.url, mdWebview.getUrl());
                if(param.contains("bounces")){
                	wp.windowBounces=wp.bounces;
                }
                mdWebview.getWindowHolder().initWindow(wp);
            }
        } else {
            LogConfig.log("name或者url为空");
        }
    }

    /**
     * The StringBuffer is shared: the text watcher writes the typed text into it and the click
     * listener reads it when a button is pressed.
     */
    public void prompt(String param, String callbackId) {
        UIPromptParam pp = null;
        if (!MDTextUtil.isEmpty(param)) {
            pp = MDGsonUtil.getInstance().fromJson(param, UIPromptParam.class);
        }
        StringBuffer result = new StringBuffer();
        DialogUtil.showPrompt(pp, mContext, new PromptClickListener(this, callbackId, result), new PromptTextWatcher(this, result));
    }

    /**
     * Restarts the app through AppUtil; it takes no parameters.
     */
    public void rebootApp(String param, String callbackId) {
        AppUtil.reboot(mContext);
    }

    /**
     * Drops the callback registered under the event name; empty input is ignored.
     */
    public void removeEventListener(String param, String callbackId) {
        if (!MDTextUtil.isEmpty(param)) {
            Map<String, String> parmaMap = MDGsonUtil.jsonToMap(param);
            String eventName = parmaMap.get("name");
            if (!MDTextUtil.isEmpty(eventName)) {
                mdWebview.removeCallback(eventName);
            }
        }
    }

    /**
     * Sends a broadcast with the manual-close action; the launch view is removed by whatever
     * listens for that action.
     */
    public void removeLaunchView(String param, String callbackId) {
        mContext.sendBroadcast(new Intent(Constants.MANUAL_CLOSE_ACTION));
    }

    /**
     * An empty param or an empty JSON object clears all prefs; otherwise only "key" is removed.
     */
    public void removePrefs(String param, String callbackId) {
        if (MDTextUtil.isEmpty(param)) {
            new PrefsHelper(mContext).clear();
        } else {
            Map<String, String> parmaMap = MDGsonUtil.jsonToMap(param);
            if (parmaMap.size() == 0) {
                new PrefsHelper(mContext).clear();
            } else {
                new PrefsHelper(mContext).remove(parmaMap.get("key"));
            }

        }
    }

    /**
     * Saves the resolved file to the album and then replies {"status":true}; the reply does not
     * depend on the save result.
     */
    public void saveMediaToAlbum(String param, String callbackId) {
        String filePath = resolveMediaPath(callbackId, param);
        if (filePath == null) return;
        ImageUtil.saveToAlbum(new File(filePath), mContext);
        JSONObject json = new JSONObject();
        try {
            json.put("status", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        excuteCallback(callbackId, json.toString(), null);
    }

    /**
     * Runs a query and puts the returned string under "data", or the exception text under "msg".
     * Routing follows the callback-or-return pattern.
     */
    public String selectSql(String param, String callbackId) {
        Map<String, String> map = MDGsonUtil.jsonToMap(param);
        Map<String, Object> result = new HashMap<String, Object>();
        try {
            String data = DatabaseManager.getInstance().select(map.get("name"), map.get("path"), map.get("sql"), mContext.getApplicationContext());
            result.put("data", data);
        } catch (Exception e) {
            result.put("msg", e.getMessage());
            e.printStackTrace();
        }
        String json = MDGsonUtil.getInstance().toJson(result);
        if (!TextUtils.isEmpty(callbackId)) {
            excuteCallback(callbackId, json, null);
            return null;
        }
        return json;
    }

    /**
     * Forwards a page-defined event with its "extra" payload through the window holder. Names
     * listed in Constants.eventNames are ignored, and so are an empty param or name.
     */
    @Override
    public void sendEvent(String json, String paramsCallbackId) {
        LogConfig.log(json);
        if (MDTextUtil.isEmpty(json)) {
            return;
        }
        Map<String, String> map = MDGsonUtil.jsonToMap(json);
        String name = map.get("name");
        if (MDTextUtil.isEmpty(name)) {
            return;
        }
        if (Constants.eventNames.contains(name)) {
            return;
        }
        String extra = map.get("extra");
        mdWebview.getWindowHolder().executeScript(name, extra);
    }

    /**
     * Mirror of bringFrameToFront: moves "from" behind "to".
     */
    public void sendFrameToBack(String param, String callbackId) {
        LogConfig.log(param);
        if (!MDTextUtil.isEmpty(param)) {
            Map<String, String> parmaMap = MDGsonUtil.jsonToMap(param);
            String from = parmaMap.get("from");
            if (!MDTextUtil.isEmpty(from)) {
                String to = parmaMap.get("to");
                mdWebview.getWindowHolder().moveFrameBehind(from, to);
            }
        }

    }

    /**
     * Returns the id from NotificationUtil as text, for use with cancelLocalNotification; with no
     * param nothing is sent and "0" is returned.
     */
    public String sendLocalNotification(String param, String callbackId) {
        String notificationId = "0";
        if (!MDTextUtil.isEmpty(param)) {
            int id = NotificationUtil.getInstance(mContext).send(param, mContext);
            LogConfig.logWithTag("notification", id + "");
            notificationId = id + "";
        }
        return notificationId;

    }

    /**
     * updateFrame gets both the parsed WindowParam and the raw JSON, so it can tell which keys
     * were actually present.
     */
    public void setFrameAttr(String param, String callbackId) {
        LogConfig.log(param);
        if (!MDTextUtil.isEmpty(param)) {
            WindowParam wp = MDGsonUtil.getInstance().fromJson(param, WindowParam.class);
            if (wp.pageParam != null) {
                wp.mdpageParams = wp.pageParam.toString();
            }
            try {
                mdWebview.getWindowHolder().updateFrame(wp, new JSONObject(param));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Passes the parsed group settings to the window holder to change the group's visibility.
     */
    public void setFrameGroupAttr(String param, String callbackId) {
        LogConfig.log(param);
        if (!MDTextUtil.isEmpty(param)) {
            WindowParam wp = MDGsonUtil.getInstance().fromJson(param, WindowParam.class);
            mdWebview.getWindowHolder().setFrameGroupVisibility(wp);
        }
    }

    /**
     * Passes the parsed group settings to the window holder to select a frame index within the
     * group.
     */
    public void setFrameGroupIndex(String param, String callbackId) {
        if (!MDTextUtil.isEmpty(param)) {
            WindowParam wp = MDGsonUtil.getInstance().fromJson(param, WindowParam.class);
            mdWebview.getWindowHolder().setFrameGroupIndex(wp);
        }
    }

    /**
     * Mode 1 routes audio to the earpiece and any other value, including a missing mode (optInt
     * gives 0), to the loudspeaker. On Lollipop and later, the earpiece path also binds the volume
     * keys to the voice-call stream, which needs mContext to be an Activity. A null param is
     * answered with an error.
     */
    public void setPlayMode(String param, String callbackId) {
        if (param == null) {
            excuteCallback(callbackId, null, "参数不能为空 ");
            LogConfig.log("参数不能为空 ");
            return;
        }
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        try {
            JSONObject json = new JSONObject(param);
            int mode = json.optInt("mode");
            if (mode == 1) {//听筒
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    ((Activity) mContext).setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                } else {
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                }
            } else {//扬声器
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setMicrophoneMute(false);
                audioManager.setSpeakerphoneOn(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores "value" under "key" as a string; an empty param does nothing.
     */
    public void setPrefs(String json, String paramsCallbackId) {
        if (MDTextUtil.isEmpty(json)) {
            return;
        }
        Map<String, String> parmaMap = MDGsonUtil.jsonToMap(json);
        new PrefsHelper(mContext).putString(parmaMap.get("key"), parmaMap.get("value"));
    }

    /**
     * The parsed JSON is sent to the window holder to change attributes of the current window.
     */
    public void setWinAttr(String param, String callbackId) {
        if (!MDTextUtil.isEmpty(param)) {
            try {
                mdWebview.getWindowHolder().sendJsonToWebview(new JSONObject(param));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses default options when no param is given. If a dialog is already showing, the call does
     * nothing, so its message is not updated. Touches outside the dialog do not close it.
     */
    public void showProgress(String param, String callbackId) {
        UIProgressParam p = new UIProgressParam();
        if (!MDTextUtil.isEmpty(param)) {
            p = MDGsonUtil.getInstance().fromJson(param, UIProgressParam.class);
        }
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = DialogUtil.createProgressDialog(mContext);
            progressDialog.setCanceledOnTouchOutside(false);
            if (!TextUtils.isEmpty(p.content)) {
                progressDialog.setMessage(p.content);
            }
            if (p.modal) {
                progressDialog.setIndeterminate(p.modal);
            }
            progressDialog.show();
        }
    }

    /**
     * In silent mode each number is sent the text directly through SmsManager, one message per
     * number, and {"status":true} is replied; an empty text sends nothing but still replies.
     * Otherwise the SMS composer opens with the first number and the text filled in, and no reply
     * is sent.
     */
    public void sms(String param, String callbackId) {
        SmsParam sp = null;
        if (!MDTextUtil.isEmpty(param)) {
            sp = MDGsonUtil.getInstance().fromJson(param, SmsParam.class);
        }
        if (sp.silent) {
            if (!TextUtils.isEmpty(sp.text)) {
                SmsManager smsManager = SmsManager.getDefault();
                for (int ix = 0; ix < sp.numbers.size(); ix++) {
                    smsManager.sendTextMessage(sp.numbers.get(ix), null, sp.text, null, null);
                    LogConfig.debug("sms", sp.numbers.get(ix));
                }
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("status", true);
            CallbackInfo info = new CallbackInfo();
            info.callbackId = callbackId;
            info.data = MDGsonUtil.getInstance().toJson(map);
            mdWebview.sendCallback(info);

        } else {
            Uri smsToUri = Uri.parse("smsto:" + sp.numbers.get(0));
            Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            intent.putExtra("sms_body", sp.text);
            mContext.startActivity(intent);
        }
    }

    /**
     * The listener is built once around this bridge. optBoolean gives false for a missing key, so
     * leaving out "autoStop" also turns auto-stop off. A "filter" above 1 is applied; for example
     * 5 becomes 5.0f, while 1 or less keeps the helper's setting.
     */
    public void startLocation(String param, String callbackId) {
        locationCallbackId = callbackId;
        if (locationHelper == null) {
            locationHelper = new LocationHelper(new LocationResultListener(this));
        }
        if (!MDTextUtil.isEmpty(param)) {
            try {
                JSONObject json = new JSONObject(param);
                if (!json.optBoolean("autoStop")) {
                    locationHelper.setAutoStop(false);
                }
                if (json.optDouble("filter") > 1) {
                    locationHelper.setFilter(Float.valueOf(json.optString("filter")));
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        locationHelper.start(mContext.getApplicationContext());

    }

    /**
     * Resolves the path, then checks that the "path" entry can be opened as a stream and closes it
     * straight away. Any recording and any previous playback are stopped before a new player
     * starts, so at most one MediaPlayer is held.
     */
    public void startPlay(String param, String callbackId) {
        String filePath = resolveMediaPath(callbackId, param);
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        Map<String, String> map = MDGsonUtil.jsonToMap(param);
        InputStream stream = MDModlueUtil.getPathStream(map.get("path"), mContext);
        if (stream == null) {
            excuteCallback(callbackId, null, "参数不能为空 ");
            return;
        } else {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        stopRecord(null, null);
        stopPlay(null, null);
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            LogConfig.log("播放文件出错");
        }
        mediaPlayer.start();
    }

    /**
     * Chooses the output path: the given "path" mapped to a real path, or a new timestamped .amr
     * file. With "usesystem" the system recorder app is launched; otherwise an in-process
     * MediaRecorder records from the microphone. The reply {"status":true} means recording
     * started, not that it finished.
     */
    public void startRecord(String param, String callbackId) {
        boolean usesystem = false;
        if (param != null) {
            try {
                JSONObject object = new JSONObject(param);
                if (!TextUtils.isEmpty(object.optString("path"))) {
                    audioFilePath = MDModlueUtil.getRealFilePath(object.optString("path"), mContext);
                } else {
                    audioFilePath = createAudioFilePath();
                }
                usesystem = object.optBoolean("usesystem");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            audioFilePath = createAudioFilePath();
        }
        File file = new File(audioFilePath);
        // MediaRecorder and the copy step need the folder to exist before they write the file.
        if (!file.getParentFile().exists()) {//如果不存在，则创建
            file.getParentFile().mkdirs();
        }
        if (usesystem) {
            recordAudio(audioFilePath);
        } else {
            // Stops any earlier recording first so only one MediaRecorder is active.
            stopRecord(null, null);
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // A 3GP container with AMR narrowband audio, matching the .amr name from
            // createAudioFilePath.
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setOutputFile(audioFilePath);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            try {
                mediaRecorder.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                LogConfig.log("录音出错");
                // On a prepare failure the recorder is released and cleared, so stopRecord does
                // not try to stop a recorder that never started, and no success reply is sent.
                mediaRecorder.release();
                mediaRecorder = null;
                return;
            }
            mediaRecorder.start();
        }

        JSONObject object = new JSONObject();
        try {
            object.put("status", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        excuteCallback(callbackId, object.toString(), null);
    }

    /**
     * Ensures an "audio" folder exists under the app root and returns a path there named by the
     * current timestamp.
     */
    private String createAudioFilePath() {
        File audioDir = new File(FileDirs.getRootDir(mContext), "audio");
        if (!audioDir.exists()) {
            audioDir.mkdirs();
        }
        return audioDir.getPath() + File.separator + createTimestamp() + ".amr";
    }

    /**
     * Only stops a helper that was created; the helper is kept for the next startLocation.
     */
    public void stopLocation(String param, String callbackId) {
        if (locationHelper != null) {
            locationHelper.stop();
        }
    }

    /**
     * Stops, releases and clears the player, so calling it again is harmless.
     */
    public void stopPlay(String param, String callbackId) {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Only acts on an active recorder; the reply carries the file path with duration always 0.
     */
    public void stopRecord(String param, String callbackId) {
        if (mediaRecorder != null) {
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
            JSONObject result = new JSONObject();
            try {
                result.put("path", audioFilePath);
                result.put("duration", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            excuteCallback(callbackId, result.toString(), null);
        }
    }

    /**
     * Shows a toast built from the parsed options; no reply is sent.
     */
    public void toast(String param, String callbackId) {
        UIToastParam tp = null;
        if (!MDTextUtil.isEmpty(param)) {
            tp = MDGsonUtil.getInstance().fromJson(param, UIToastParam.class);
        }
        ToastUtil.show(tp);
    }

    /**
     * Runs a transaction "operation" on the named database and replies {"status":...} through the
     * callback-or-return pattern.
     */
    public String transaction(String json, String paramsCallbackId) {
        Map<String, String> map = MDGsonUtil.jsonToMap(json);
        String name = map.get("name");
        String path = map.get("path");
        String operation = map.get("operation");
        boolean status = DatabaseManager.getInstance().transaction(name, path, operation, mContext.getApplicationContext());
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", status);
        json = MDGsonUtil.getInstance().toJson(result);
        if (!TextUtils.isEmpty(paramsCallbackId)) {
            excuteCallback(paramsCallbackId, json, null);
            return null;
        }
        return json;
    }

    /**
     * "url" wins over "path" when both are present. A null param or an empty path sends an error
     * reply and returns null; otherwise the value is mapped to a real file path.
     */
    private String resolveMediaPath(String callbackId, String param) {
        String filePath = null;
        if (param == null) {
            excuteCallback(callbackId, null, "参数不能为空 ");
            LogConfig.log("参数不能为空 ");
        } else {
            Map<String, String> map = MDGsonUtil.jsonToMap(param);
            filePath = map.get("path");
            if (!TextUtils.isEmpty(map.get("url"))) {
                filePath = map.get("url");
            }
            if (MDTextUtil.isEmpty(filePath)) {
                excuteCallback(callbackId, null, "参数不能为空 ");
                LogConfig.log("参数不能为空 ");
            } else {
                filePath = MDModlueUtil.getRealFilePath(filePath, mContext);
            }

        }
        return filePath;
    }

    /**
     * Copies in 4096-byte chunks; nothing happens when the source is null or missing. Both streams
     * are closed in finally even after a failure, and errors while closing are ignored.
     */
    private void copyFile(File source, File dest) {
        FileInputStream in = null;
        FileOutputStream out = null;
        if (source == null || !source.exists()) {
            return;
        }
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
            }
        }
    }


}
