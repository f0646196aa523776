package com.pelronor.hybird.md.engine.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a window comes in and goes out: type "push", "movein", "fade" or "none"; subType
 * "from_right", "from_left", "from_top" or "from_bottom"; duration in ms. animationStyle is set
 * for each transition (1 open-enter, 2 open-exit, 3 close-enter, 4 close-exit) and not parceled.
 */
public class WindowAnimation implements Parcelable {
    public String type;
    public String subType;
    public int duration;
    /**
     * Left out of writeToParcel, so an unparceled copy holds 0 until setAnimationStyle is called.
     */
    public transient int animationStyle;

    public static final Creator<WindowAnimation> CREATOR = new Creator<WindowAnimation>() {
        @Override
        public WindowAnimation createFromParcel(Parcel in) {
            WindowAnimation animation = new WindowAnimation();
            // Read in the order writeToParcel writes them: type, subType, duration.
            animation.type = in.readString();
            animation.subType = in.readString();
            animation.duration = in.readInt();
            return animation;
        }

        @Override
        public WindowAnimation[] newArray(int size) {
            return new WindowAnimation[size];
        }
    };

    public void setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(subType);
        dest.writeInt(duration);
    }
}
