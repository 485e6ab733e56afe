// Stand-in for the native ad SDK renderer: inflates the binder's layout and fills its title and
// text views from an ad. The stand-in adapter never loads ads, so it never calls these.
package com.tormevex.sdk.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TataNativeAdRenderer {

    private final ViewBinder viewBinder;

    public TataNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
    }

    public void renderAdView(View view, NativeResponse response) {
        setText(view, viewBinder.titleId, response.getTitle());
        setText(view, viewBinder.textId, response.getText());
    }

    private static void setText(View root, int id, String text) {
        if (id == 0) {
            return;
        }
        View v = root.findViewById(id);
        if (v instanceof TextView) {
            ((TextView) v).setText(text);
        }
    }
}
