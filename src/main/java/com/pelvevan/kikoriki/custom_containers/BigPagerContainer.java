/*
 * Typed access to the frame's single listener slot: setBigPagerListener puts a BigPagerListener
 * there, and removeBigPagerListener sets it to null, after which page events go nowhere.
 */
package com.pelvevan.kikoriki.custom_containers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The frame around the big episode pager.
 */
public class BigPagerContainer extends PagerContainer {

    public BigPagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBigPagerListener(BigPagerListener bigPagerListener) {
        setListener(bigPagerListener);
    }

    public void removeBigPagerListener() {
        setListener(null);
    }

    public interface BigPagerListener extends ViewPager.OnPageChangeListener {
    }
}
