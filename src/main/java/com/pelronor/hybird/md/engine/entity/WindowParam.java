/*
 * Describes one window or frame: its URL, scrolling, bounce and edge flags, animation, layout
 * rect, child frames and title bar. Only name, url, animation, mdpageParams and realUrl pass
 * through a Parcel, and they are written and read in the same order. Every other field comes back
 * at its declared default after parceling, so bounces and slidBackEnabled are true and titleBar is
 * a new TitleBar.
 */
package com.pelronor.hybird.md.engine.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

import java.util.ArrayList;

public class WindowParam implements Parcelable {
    public String name;
    public String url;
    public boolean bounces = true;
    public String bgColor;
    public boolean vScrollBarEnabled;
    public boolean hScrollBarEnabled;
    public boolean scaleEnabled;
    public boolean slidBackEnabled = true;
    public WindowAnimation animation;
    public JsonObject pageParam;
    public String mdpageParams;
    public String realUrl;
    public Rect rect;
    public boolean reload;
    public boolean allowEdit;

    public FrameRelation frameRelation;
    public ArrayList<WindowParam> frames;
    public int index;
    public int preload;
    public TitleBar titleBar = new TitleBar();

    public String background;

    public boolean hasSysTitleBar;//whether has system titleBar
    public boolean windowBounces;
    public boolean scroll;
    public boolean scrollEnabled;
    public boolean hidden;//whether window is invisible
    public MDProgress progress;//progressBar



    /**
     * The Parcelable framework looks up this static CREATOR by name to rebuild instances from a
     * Parcel.
     */
    public static final Creator<WindowParam> CREATOR = new WindowParamCreator();


    public WindowParam() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding a field needs matching
     * changes in both methods, or later reads pick up the wrong values.
     */
    public WindowParam(Parcel in) {
        name = in.readString();
        url = in.readString();
        // The WindowAnimation class loader is passed so the nested Parcelable can be found when it
        // is unparceled.
        animation = in.readParcelable(WindowAnimation.class.getClassLoader());
        mdpageParams = in.readString();
        realUrl = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero means the parceled data carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
        dest.writeParcelable(animation, flags);
        dest.writeString(mdpageParams);
        dest.writeString(realUrl);
    }

    @Override
    public String toString() {
        // realUrl, titleBar, hasSysTitleBar, windowBounces and progress are not part of this text.
        return "WindowParam [name=" + name + ", url=" + url + ", bounces="
                + bounces + ", bgColor=" + bgColor + ", vScrollBarEnabled="
                + vScrollBarEnabled + ", hScrollBarEnabled="
                + hScrollBarEnabled + ", scaleEnabled=" + scaleEnabled
                + ", slidBackEnabled=" + slidBackEnabled + ", animation="
                + animation + ", pageParam=" + pageParam + ", mdpageParams="
                + mdpageParams + ", rect=" + rect + ", reload="
                + reload + ", allowEdit="
                + allowEdit + ", frameRelation=" + frameRelation + ", frames=" + frames + ", index="
                + index + ", preload=" + preload + ", background=" + background + ", scroll=" + scroll
                + ", scrollEnabled=" + scrollEnabled + ", hidden=" + hidden + "]";

    }

}
