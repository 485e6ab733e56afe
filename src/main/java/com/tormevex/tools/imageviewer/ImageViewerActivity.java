/*
 * Reads the URL list and start page from the intent and hands them to a ViewPager, whose adapter
 * builds one ImageView per URL and removes it again when the page is dropped. A page-change
 * listener keeps the "n/total" indicator in step with the selected page. The current page is saved
 * under the same key as the start extra, so a recreated screen reopens on the page last shown, not
 * on the one it was launched with.
 */
package com.tormevex.tools.imageviewer;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.R;
import com.tormevex.base.util.ImageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pictures from the EXTRA_IMAGE_URLS list, one page each, swiped with a ViewPager and
 * starting at EXTRA_IMAGE_INDEX. A tap on a picture closes the screen.
 */
public class ImageViewerActivity extends ETActivity {

    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_INDEX = "image_index";

    private TextView mIndicator;
    private List<String> mUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_image_viewer);

        // A missing list becomes an empty one, so getCount and updateIndicator can use mUrls
        // without null checks; the pager then has no pages.
        mUrls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
        if (mUrls == null) {
            mUrls = new ArrayList<String>();
        }
        int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        // After recreation the saved page wins; the launch value is kept only when the bundle
        // lacks the key.
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt(EXTRA_IMAGE_INDEX, index);
        }

        mIndicator = (TextView) findViewById(R.id.image_viewer_indicator);
        ViewPager pager = (ViewPager) findViewById(R.id.image_viewer_pager);
        pager.setAdapter(new ImagePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
        // An out-of-range index is ignored and the pager stays on page 0, e.g. index 5 with 3 URLs
        // shows the first picture; 0 itself needs no call.
        if (index > 0 && index < mUrls.size()) {
            pager.setCurrentItem(index);
        }
        // Set directly because no page-change event fires when the pager simply stays on its first
        // page.
        updateIndicator(pager.getCurrentItem());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ViewPager pager = (ViewPager) findViewById(R.id.image_viewer_pager);
        // Written under the start-index key, which onCreate reads back from the bundle.
        outState.putInt(EXTRA_IMAGE_INDEX, pager.getCurrentItem());
    }

    private void updateIndicator(int position) {
        // A single picture needs no "1/1".
        if (mUrls.size() > 1) {
            mIndicator.setVisibility(View.VISIBLE);
            // Position is zero-based, so the second of three pages shows "2/3".
            mIndicator.setText((position + 1) + "/" + mUrls.size());
        } else {
            mIndicator.setVisibility(View.GONE);
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key object for each page is its ImageView, since instantiateItem returns the
            // view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The pager only shows views its adapter has added to the container, so each page adds
            // its own.
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageManager.bindImage(image, mUrls.get(position));
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the ImageView that instantiateItem added, so removing it undoes that
            // call.
            container.removeView((View) object);
        }
    }
}
