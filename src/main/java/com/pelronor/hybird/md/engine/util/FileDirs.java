package com.pelronor.hybird.md.engine.util;

import android.content.Context;

import java.io.File;

/**
 * The app's folders. The root is the app's files folder, which fs:// paths point into; the others
 * lie under it and are made when missing.
 */
public class FileDirs {

    public static File getRootDir(Context context) {
        return context.getFilesDir();
    }

    public static File getPhotoDir(Context context) {
        return subDir(context, "photo");
    }

    public static File getVideoDir(Context context) {
        return subDir(context, "video");
    }

    public static File getCompressDir(Context context) {
        return subDir(context, "compress");
    }

    private static File subDir(Context context, String name) {
        File dir = new File(getRootDir(context), name);
        dir.mkdirs();
        return dir;
    }
}
