package com.pelronor.hybird.md.engine.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Turns the paths pages send into real file paths: fs://a/b is the file a/b under
 * FileDirs.getRootDir; any other path stays as it is.
 */
public class MDModlueUtil {
    public static String getRealFsPath(String path, Context context) {
        if (path != null && path.startsWith(PathUtil.FS_SCHEME)) {
            return new File(FileDirs.getRootDir(context), PathUtil.stripScheme(path)).getPath();
        }
        return path;
    }

    public static String getRealFilePath(String path, Context context) {
        return getRealFsPath(path, context);
    }

    /**
     * An open stream on the file behind the path, or null when there is no such file.
     */
    public static InputStream getPathStream(String path, Context context) {
        if (path == null) {
            return null;
        }
        try {
            return new FileInputStream(getRealFilePath(path, context));
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
