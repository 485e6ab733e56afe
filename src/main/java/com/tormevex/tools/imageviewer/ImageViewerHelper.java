/*
 * Wraps a single URL in a one-item list and starts the viewer on page 0, so the viewer shows no
 * indicator.
 */
package com.tormevex.tools.imageviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Opens the full-screen picture viewer.
 */
public class ImageViewerHelper {

    /**
     * Shows the picture at url (an http address) full screen.
     */
    public static void imageBrower(Context context, String url) {
        ArrayList<String> urls = new ArrayList<String>();
        urls.add(url);
        Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.putStringArrayListExtra(ImageViewerActivity.EXTRA_IMAGE_URLS, urls);
        intent.putExtra(ImageViewerActivity.EXTRA_IMAGE_INDEX, 0);
        // A context that is not an Activity has no task to start in, so the new screen needs its
        // own.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
