/*
 * Typed access to the frame's single listener slot: setSmallPagerListener puts a
 * SmallPagerListener there, and removeSmallPagerListener sets it to null, after which page events
 * go nowhere.
 */
package com.pelvevan.kikoriki.custom_containers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The frame around the small grid pager of the ABC.
 */
public class SmallPagerContainer extends PagerContainer {

    public SmallPagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSmallPagerListener(SmallPagerListener smallPagerListener) {
        setListener(smallPagerListener);
    }

    public void removeSmallPagerListener() {
        setListener(null);
    }

    public interface SmallPagerListener extends ViewPager.OnPageChangeListener {
    }
}
