/*
 * Shows a list of image assets as a swipeable pager, one centre-cropped ImageView per page.
 * setAssets replaces the list and resets to the first page, and the adapter built in the
 * constructor reads that same list for its count and its pages. Each page loads the asset URL with
 * Glide, with a thumbnail request for the local asset URL of the same image that shows until the
 * main load finishes.
 */
package com.ixvidex.essentialnz.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvidex.essentialnz.library.model.ENZAsset;
import com.ixvidex.essentialnz.utils.ENZImageUtil;
import com.ixvidex.essentialnz.utils.GlideApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipeable header gallery of a content page: one image per asset, the full image loaded over the
 * bundled local copy.
 */
public class ENZPhotoPager extends ViewPager {

    /**
     * Implemented by screens that run a shared-element return only while the pager shows its first
     * photo.
     */
    public interface PhotoPagerListener {
        boolean isPhotoPagerAtStart();
    }

    /**
     * Shared with the adapter; change it only through setAssets, which notifies the adapter.
     */
    private final List<ENZAsset> assets = new ArrayList<ENZAsset>();

    public ENZPhotoPager(Context context) {
        this(context, null);
    }

    public ENZPhotoPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return assets.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's object is its ImageView itself, as returned by instantiateItem.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String url = assets.get(position).getUrl();
                GlideApp.with(getContext()).load(url)
                        .thumbnail(GlideApp.with(getContext()).load(ENZImageUtil.getLocalAssetUrl(url)))
                        .into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // Returning POSITION_NONE makes notifyDataSetChanged drop and rebuild every page,
                // so new assets show instead of stale images.
                return POSITION_NONE;
            }
        });
    }

    /**
     * Shows the gallery; without one, the single first asset; without either, nothing.
     */
    public void setAssets(List<ENZAsset> gallery, ENZAsset firstAsset) {
        assets.clear();
        // An empty gallery is treated like a missing one, so the first asset still shows.
        if (gallery != null && !gallery.isEmpty()) {
            assets.addAll(gallery);
        } else if (firstAsset != null) {
            assets.add(firstAsset);
        }
        // Notify before moving to page 0, so the pager sees the new count first.
        getAdapter().notifyDataSetChanged();
        setCurrentItem(0, false);
    }

    public int getCurrentViewPagerPosition() {
        return getCurrentItem();
    }
}
