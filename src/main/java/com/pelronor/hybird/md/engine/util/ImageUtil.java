package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Image files: shrinking, base64 and the photo album.
 */
public class ImageUtil {

    /**
     * Scales the image down to fit width x height (0 leaves that side free) and writes it to the
     * target as PNG when its name ends with .png, else as JPEG.
     */
    public static boolean compress(File from, File to, int quality, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(from.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return false;
        }
        float scale = 1;
        if (width > 0) {
            scale = Math.min(scale, (float) width / options.outWidth);
        }
        if (height > 0) {
            scale = Math.min(scale, (float) height / options.outHeight);
        }
        int targetWidth = Math.max(1, Math.round(options.outWidth * scale));
        int targetHeight = Math.max(1, Math.round(options.outHeight * scale));
        // Decode at the largest power-of-two reduction that still covers the target size.
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (options.inSampleSize * 2 <= 1 / scale) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(from.getPath(), options);
        if (bitmap == null) {
            return false;
        }
        bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        Bitmap.CompressFormat format = to.getName().toLowerCase(Locale.US).endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        try {
            out = new FileOutputStream(to);
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    public static String toBase64(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Adds a copy of the image to the system's photo album (MediaStore).
     */
    public static void saveToAlbum(File file, Context context) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap != null) {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, file.getName(), null);
        }
    }

    private static void close(Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (IOException e) {
        }
    }
}
