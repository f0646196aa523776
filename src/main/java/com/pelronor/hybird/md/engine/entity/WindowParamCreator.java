/*
 * Rebuilds WindowParam objects from a Parcel by passing the parcel to WindowParam's parcel
 * constructor, and makes typed arrays when a Parcelable array is read back.
 */
package com.pelronor.hybird.md.engine.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * WindowParam's CREATOR.
 */
public class WindowParamCreator implements Parcelable.Creator<WindowParam> {

    @Override
    public WindowParam createFromParcel(Parcel source) {
        return new WindowParam(source);
    }

    @Override
    public WindowParam[] newArray(int size) {
        return new WindowParam[size];
    }
}
