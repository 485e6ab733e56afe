// Stand-in for the native ad SDK: only the ad event callback interface is used by the project.
package com.tormevex.sdk.nativeads;

import android.view.View;

public class TataNative {

    public interface TataNativeEventListener {

        void onNativeImpression(View view, NativeResponse response);

        void onNativeClick(View view, NativeResponse response);
    }
}
