/*
 * Renders native ads through TataNativeAdRenderer, then redraws the main image as a circle.
 * createAdView only delegates. renderAdView lets the parent bind all fields first, then rebinds
 * R.id.mainimage through ImageManager.bindCircleImage.
 */
package com.tormevex.listen;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tormevex.base.util.ImageManager;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.TataNativeAdRenderer;
import com.tormevex.sdk.nativeads.ViewBinder;

public class TTRender extends TataNativeAdRenderer{
    public TTRender(ViewBinder viewBinder) {
        super(viewBinder);
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        return super.createAdView(context, parent);
    }

    @Override
    public void renderAdView(View view, NativeResponse nativeResponse) {
        super.renderAdView(view, nativeResponse);
        ImageView iv = (ImageView) view.findViewById(R.id.mainimage);
        // Layouts without a main image view keep the parent's rendering unchanged.
        if(iv != null){
            ImageManager.bindCircleImage(iv, nativeResponse.getMainImageUrl(), 20);
        }
    }
}
