/*
 * Native-ad renderer that keeps the parent's view creation and binding, then also loads the ad's
 * main image into the mainimage view through ImageManager.bindCircleImage, passing 2dp converted
 * to pixels.
 */
package com.tormevex.listen;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.ImageManager;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.TataNativeAdRenderer;
import com.tormevex.sdk.nativeads.ViewBinder;

public class TTRender2 extends TataNativeAdRenderer {

    public TTRender2(ViewBinder viewBinder) {
        super(viewBinder);
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        return super.createAdView(context, parent);
    }

    public void renderAdView(View view, NativeResponse response) {
        super.renderAdView(view, response);

        // The lookup returns null when the binder's layout has no mainimage view, so the image
        // step is skipped instead of failing.
        ImageView mainImage = (ImageView) view.findViewById(R.id.mainimage);
        if (mainImage != null) {
            ImageManager.bindCircleImage(mainImage, response.getMainImageUrl(), DensityUtil.dip2px(view.getContext(), 2f));
        }
    }
}
