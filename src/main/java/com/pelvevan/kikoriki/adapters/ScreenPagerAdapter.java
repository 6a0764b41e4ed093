/*
 * Feeds a ViewPager one centre-cropped ImageView per screenshot of an episode. instantiateItem
 * creates the view, asks DownloadManager to fill it from the ImageItem, adds it to the container
 * and returns the view itself as the page key. That is why isViewFromObject compares by identity
 * and destroyItem removes the object by casting it to a View.
 */
package com.pelvevan.kikoriki.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvevan.kikoriki.providers.items.ImageItem;
import com.pelvevan.kikoriki.utils.DownloadManager;

import java.util.List;

/**
 * The screenshots of an episode, one ImageView a page. A null list has no pages.
 */
public class ScreenPagerAdapter extends PagerAdapter {

    private final Context context;
    /**
     * Held as given; a change to the list needs notifyDataSetChanged before the pager sees it.
     */
    private final List<ImageItem> imageItems;

    public ScreenPagerAdapter(Context context, List<ImageItem> imageItems) {
        this.context = context;
        this.imageItems = imageItems;
    }

    @Override
    public int getCount() {
        return imageItems == null ? 0 : imageItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        DownloadManager.getInstance().downloadImage(imageView, imageItems.get(position));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
