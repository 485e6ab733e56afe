package com.tormevex.base.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.tormevex.base.ETApplication;

/**
 * Loads remote images into views through Universal Image Loader, which is set up with its default
 * configuration on first use. Images are cached in memory and on disk.
 */
public class ImageManager {

    /**
     * Synchronized so two first calls on different threads cannot both run init on the shared
     * loader.
     */
    private static synchronized ImageLoader getLoader() {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(ETApplication.getInstance()));
        }
        return loader;
    }

    /**
     * A fresh builder on each call, so a displayer added for one call does not leak into others.
     */
    private static DisplayImageOptions.Builder options() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
    }

    public static void bindImage(ImageView view, String url) {
        getLoader().displayImage(url, view, options().build());
    }

    /** Shows the image with corners rounded to radiusPx; a radius of half the size or more gives a circle. */
    public static void bindCircleImage(ImageView view, String url, int radiusPx) {
        getLoader().displayImage(url, view, options().displayer(new RoundedBitmapDisplayer(radiusPx)).build());
    }

    /**
     * Crops the centre of the image to the proportion width / height = ratio, then rounds its
     * corners to radiusPx.
     */
    public static void bindCircleImageCenterCrop(ImageView view, String url, int radiusPx, final float ratio) {
        final RoundedBitmapDisplayer rounded = new RoundedBitmapDisplayer(radiusPx);
        BitmapDisplayer displayer = new BitmapDisplayer() {
            @Override
            public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                // The crop runs before rounding, so the corners are rounded on the cropped shape.
                rounded.display(cropCenter(bitmap, ratio), imageAware, loadedFrom);
            }
        };
        getLoader().displayImage(url, view, options().displayer(displayer).build());
    }

    private static Bitmap cropCenter(Bitmap bitmap, float ratio) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (ratio <= 0 || w <= 0 || h <= 0) {
            return bitmap;
        }
        int cropW = w;
        // This starts from the full width: w=400 and ratio 2 give cropH=200. If that exceeds h
        // (say 150), the height is kept and cropW=300.
        int cropH = Math.round(w / ratio);
        if (cropH > h) {
            cropH = h;
            cropW = Math.round(h * ratio);
        }
        // When no crop is needed, the original bitmap is passed on without a copy.
        if (cropW == w && cropH == h) {
            return bitmap;
        }
        // Math.max(1, ...) keeps both sizes positive for extreme ratios, which createBitmap
        // requires.
        return Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, Math.max(1, cropW), Math.max(1, cropH));
    }
}
