// Stand-in for the native ad SDK list adapter. It shows no ads: it wraps the list's own adapter and
// passes every item through unchanged (count, items, ids, views, view types, enabled state), and
// forwards the wrapped adapter's data change notifications. loadAds loads nothing, so list
// positions are the wrapped adapter's own positions.
package com.tormevex.sdk.nativeads;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class TataAdAdapter extends BaseAdapter {

    private final Adapter originalAdapter;
    private final TataNativeAdPositioning.TataClientPositioning positioning;
    private TataNativeAdRenderer adRenderer;
    private TataNative.TataNativeEventListener eventListener;

    public TataAdAdapter(Context context, Adapter originalAdapter,
                         TataNativeAdPositioning.TataClientPositioning positioning) {
        this.originalAdapter = originalAdapter;
        this.positioning = positioning;
        originalAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public void registerAdRenderer(TataNativeAdRenderer renderer) {
        this.adRenderer = renderer;
    }

    public void setNativeEventListener(TataNative.TataNativeEventListener listener) {
        this.eventListener = listener;
    }

    /** There is no ad service here, so no ads are loaded and the list stays as it is. */
    public void loadAds(String adUnitId) {
    }

    /** Maps a list position to the wrapped adapter's position; with no ads they are the same. */
    public int getOriginalPosition(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return originalAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return originalAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return originalAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return originalAdapter.hasStableIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return originalAdapter.getView(position, convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return originalAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return originalAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return originalAdapter.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return !(originalAdapter instanceof ListAdapter)
                || ((ListAdapter) originalAdapter).areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return !(originalAdapter instanceof ListAdapter)
                || ((ListAdapter) originalAdapter).isEnabled(position);
    }
}
