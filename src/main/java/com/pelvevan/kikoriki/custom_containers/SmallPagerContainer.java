package com.pelvevan.kikoriki.custom_containers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame around the small grid pager of the ABC (its only child), which hands the pager's page callbacks
 * to the listener that is set.
 */
public class SmallPagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private SmallPagerListener smallPagerListener;

    public SmallPagerContainer(Context context, AttributeSet attrs) {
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

    public void setSmallPagerListener(SmallPagerListener smallPagerListener) {
        this.smallPagerListener = smallPagerListener;
    }

    public void removeSmallPagerListener() {
        smallPagerListener = null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (smallPagerListener != null) smallPagerListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        if (smallPagerListener != null) smallPagerListener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (smallPagerListener != null) smallPagerListener.onPageScrollStateChanged(state);
    }

    public interface SmallPagerListener extends ViewPager.OnPageChangeListener {
    }
}
