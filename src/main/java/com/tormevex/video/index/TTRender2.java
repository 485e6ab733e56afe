/*
 * Renders a native ad with the base renderer and then rebinds the main image through
 * ImageManager.bindCircleImage, passing 2dp converted to pixels for the current screen density.
 */
package com.tormevex.video.index;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tormevex.base.util.ImageManager;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.TataNativeAdRenderer;
import com.tormevex.sdk.nativeads.ViewBinder;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.video.R;

public class TTRender2 extends TataNativeAdRenderer {
    public TTRender2(ViewBinder binder) {
        super(binder);
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        return super.createAdView(context, parent);
    }

    @Override
    public void renderAdView(View view, NativeResponse ad) {
        super.renderAdView(view, ad);
        ImageView mainImage = (ImageView) view.findViewById(R.id.mainimage);
        // Layouts without R.id.mainimage keep the image the base renderer bound.
        if (mainImage != null) {
            ImageManager.bindCircleImage(mainImage, ad.getMainImageUrl(),
                    DensityUtil.dip2px(view.getContext(), 2F));
        }

    }
}
