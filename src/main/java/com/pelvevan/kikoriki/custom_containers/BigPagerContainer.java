package com.pelvevan.kikoriki.custom_containers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame around the big episode pager (its only child), which hands the pager's page callbacks
 * to the listener that is set.
 */
public class BigPagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private BigPagerListener bigPagerListener;

    public BigPagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        viewPager = (ViewPager) getChildAt(0);
        viewPager.addOnPageChangeListener(this);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setBigPagerListener(BigPagerListener bigPagerListener) {
        this.bigPagerListener = bigPagerListener;
    }

    public void removeBigPagerListener() {
        bigPagerListener = null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (bigPagerListener != null) bigPagerListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        if (bigPagerListener != null) bigPagerListener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (bigPagerListener != null) bigPagerListener.onPageScrollStateChanged(state);
    }

    public interface BigPagerListener extends ViewPager.OnPageChangeListener {
    }
}
