package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Colours and images as pages give them: "#rgb", "#rrggbb", "#aarrggbb", "rgb(r,g,b)",
 * "rgba(r,g,b,a)" or a colour name; images as a path of the bundled pages or an fs:// path.
 */
public class ColorUtil {

    /**
     * An unreadable colour gives transparent.
     */
    public static int parseColor(String color) {
        try {
            String c = color.trim();
            if (c.startsWith("rgb")) {
                String[] v = c.substring(c.indexOf('(') + 1, c.indexOf(')')).split(",");
                int alpha = v.length > 3 ? Math.round(Float.parseFloat(v[3].trim()) * 255) : 255;
                return Color.argb(alpha, Integer.parseInt(v[0].trim()), Integer.parseInt(v[1].trim()), Integer.parseInt(v[2].trim()));
            }
            if (c.length() == 4 && c.charAt(0) == '#') {
                c = "#" + c.charAt(1) + c.charAt(1) + c.charAt(2) + c.charAt(2) + c.charAt(3) + c.charAt(3);
            }
            return Color.parseColor(c);
        } catch (RuntimeException e) {
            return Color.TRANSPARENT;
        }
    }

    public static void setBackgroundColor(View view, String color) {
        view.setBackgroundColor(parseColor(color));
    }

    /**
     * A colour or an image; nothing given makes the background transparent.
     */
    public static void setBackground(View view, String background) {
        if (MDTextUtil.isEmpty(background)) {
            view.setBackgroundColor(Color.TRANSPARENT);
        } else if (background.startsWith("#") || background.startsWith("rgb")) {
            setBackgroundColor(view, background);
        } else {
            view.setBackgroundDrawable(getDrawable(view.getContext(), background));
        }
    }

    /**
     * The image at a bundled page path (relative or file:///android_asset/) or an fs:// or file
     * path; null when there is none.
     */
    public static Drawable getDrawable(Context context, String url) {
        boolean bundled = url.startsWith(PathUtil.LOCAL_URL_PREFIX) || !url.contains(":") && !url.startsWith("/");
        InputStream in = null;
        try {
            in = bundled ? context.getAssets().open(url.replace(PathUtil.LOCAL_URL_PREFIX, ""))
                    : MDModlueUtil.getPathStream(url.replace("file://", ""), context);
            return in == null ? null : Drawable.createFromStream(in, url);
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
            }
        }
    }
}
