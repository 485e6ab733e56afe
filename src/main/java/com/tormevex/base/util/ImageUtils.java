package com.tormevex.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class ImageUtils {

    /** True for an http or https address. */
    public static boolean isUrl(String url) {
        if (url == null) {
            return false;
        }
        String s = url.trim().toLowerCase();
        return s.startsWith("http://") || s.startsWith("https://");
    }

    /**
     * The bitmap scaled, keeping its proportions, to fit inside width x height; null for no bitmap.
     */
    public static Bitmap ratio(Bitmap bitmap, float width, float height) {
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return null;
        }
        // The smaller scale wins so both sides fit: a 200x100 bitmap in 100x100 gives scale 0.5
        // and 100x50.
        float scale = Math.min(width / bitmap.getWidth(), height / bitmap.getHeight());
        // At least 1 pixel on each side, since createScaledBitmap rejects a zero size.
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /** Decodes a drawable resource with RGB_565 to save memory; null when it cannot be read. */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        try (InputStream is = context.getResources().openRawResource(resId)) {
            return BitmapFactory.decodeStream(is, null, opt);
        } catch (Exception e) {
            return null;
        }
    }

    /** Decodes an image file; null when it is missing or not an image. */
    public static Bitmap readBitMapByFile(Context context, String path) {
        if (path == null) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }
}
