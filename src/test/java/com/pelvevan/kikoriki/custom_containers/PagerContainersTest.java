/*
 * Checks that BigPagerContainer and SmallPagerContainer pass page selections to the listener set
 * on them, and that the big container stops doing so once its listener is removed. Both listeners
 * append to the shared selected list through the common Listener base, so the order of entries
 * shows which container reported which page.
 */
package com.pelvevan.kikoriki.custom_containers;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvevan.kikoriki.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PagerContainersTest {

    /**
     * Filled by onPageSelected of every listener in this test instance, in call order.
     */
    private final List<Integer> selected = new ArrayList<>();

    private static void showThreePages(ViewPager pager) {
        // An adapter with three plain views. isViewFromObject compares by identity because
        // instantiateItem returns the view itself as the page key.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = new View(container.getContext());
                container.addView(view);
                return view;
            }
        });
    }

    /**
     * Abstract, so the local classes in the test can add each container's own listener interface
     * on top of these shared callbacks.
     */
    private abstract class Listener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            selected.add(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    @Test
    public void pageChangesReachTheListenerUntilItIsRemoved() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);

        BigPagerContainer big = (BigPagerContainer) inflater.inflate(R.layout.big, null);
        showThreePages(big.getViewPager());
        class BigListener extends Listener implements BigPagerContainer.BigPagerListener {
        }
        big.setBigPagerListener(new BigListener());
        // Page 2 is recorded. After removeBigPagerListener, the move back to page 0 is not.
        big.getViewPager().setCurrentItem(2);
        big.removeBigPagerListener();
        big.getViewPager().setCurrentItem(0);

        SmallPagerContainer small = inflater.inflate(R.layout.small, null).findViewById(R.id.smallPagerContainerId);
        showThreePages(small.getViewPager());
        class SmallListener extends Listener implements SmallPagerContainer.SmallPagerListener {
        }
        small.setSmallPagerListener(new SmallListener());
        small.getViewPager().setCurrentItem(1);

        // The expected list is [2, 1]: the big pager's selection, then the small pager's.
        assertEquals(2, selected.size());
        assertEquals(Integer.valueOf(2), selected.get(0));
        assertEquals(Integer.valueOf(1), selected.get(1));
    }
}
