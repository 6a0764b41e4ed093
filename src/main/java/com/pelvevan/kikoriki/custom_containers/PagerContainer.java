/*
 * Forwards each page event of its pager to one replaceable listener and drops the events while
 * none is set. onFinishInflate takes the first child as the ViewPager and registers the frame
 * itself, so the layout must put a ViewPager first.
 */
package com.pelvevan.kikoriki.custom_containers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame around its only child, a ViewPager, that hands the pager's page callbacks to the
 * listener that is set.
 */
abstract class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;

    PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Until inflation finishes viewPager is null, and so is getViewPager's result.
        viewPager = (ViewPager) getChildAt(0);
        viewPager.addOnPageChangeListener(this);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Only one listener is held; setting one replaces the one before.
     */
    void setListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }
}
