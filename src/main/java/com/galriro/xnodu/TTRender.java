/*
 * Renders native ads through the base renderer, then replaces the main image with a circle-cropped
 * image loaded from the ad's main image URL; view creation is left to the base class.
 */
package com.galriro.xnodu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tormevex.base.util.ImageManager;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.TataNativeAdRenderer;
import com.tormevex.sdk.nativeads.ViewBinder;

public class TTRender extends TataNativeAdRenderer {
    public TTRender(ViewBinder vb) {
        super(vb);
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        return super.createAdView(context, parent);
    }

    @Override
    public void renderAdView(View view, NativeResponse ad) {
        super.renderAdView(view, ad);
        // The lookup uses R.id.mainimage, so layouts without that view keep the base rendering.
        ImageView mainImage = view.findViewById(R.id.mainimage);
        if (mainImage != null) {
            ImageManager.bindCircleImage(mainImage, ad.getMainImageUrl(), 20);
        }
    }
}
