/*
 * Splits a flat list of article ids into pages of countInPage ids and gives each page a
 * SmallCellFragment carrying that slice plus the grid settings. pageCount is recomputed whenever
 * the list changes, both in the constructor and in update. getItem slices the list with
 * getArticleItemsInteger, so the last page may hold fewer ids than countInPage.
 */
package com.pelvevan.kikoriki.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelvevan.kikoriki.fragments.SmallCellFragment;
import com.pelvevan.kikoriki.utils.Section;

import java.util.ArrayList;
import java.util.List;

public class SmallPagerAdapter extends FragmentStatePagerAdapter {

    private List<Integer> series;
    private Section section;
    /**
     * Cached page total; calculatePageNumbers must run after any change to series or countInPage,
     * or getCount is stale.
     */
    private int pageCount;
    private int countInPage;
    private int numColumns;
    private int alphabetSize;
    private static final String TAG = "SmallPagerAdapter";

    public SmallPagerAdapter(final FragmentManager fragmentManager, final List<Integer> series, final Section section, final int countInPage, final int numColumns, int alphabetSize) {
        super(fragmentManager);
        this.series = series;
        this.section = section;
        this.numColumns = numColumns;
        this.countInPage = countInPage;
        this.alphabetSize = alphabetSize;
        calculatePageNumbers();
    }

    @Override
    public Fragment getItem(final int position) {
        final ArrayList<Integer> series = getArticleItemsInteger(position);
        return SmallCellFragment.newInstance(section, series, countInPage, numColumns, alphabetSize);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void update(final List<Integer> series, int alphabetSize) {
        this.series = series;
        this.alphabetSize = alphabetSize;
        calculatePageNumbers();
        notifyDataSetChanged();
    }

    /**
     * Copies ids from position*countInPage up to the next page start, clipped to the list end;
     * e.g. 10 ids with countInPage 4 gives page 2 the ids at indexes 8 and 9.
     */
    public ArrayList<Integer> getArticleItemsInteger(int position) {
        final ArrayList<Integer> series = new ArrayList<>();

        int startIndex = position * countInPage;
        int endIndex = startIndex + countInPage;

        final int countItems = this.series.size();
        endIndex = (endIndex >= countItems ? countItems : endIndex);
        for (int index = startIndex; index < endIndex; index++) {
            series.add(this.series.get(index));
        }

        return series;
    }

    private void calculatePageNumbers() {
        if (series == null) {
            pageCount = 0;
        } else {
            final int itemCount = series.size();
            // A zero page size yields no pages instead of dividing by zero.
            if (countInPage == 0) {
                pageCount = 0;
            } else {
                // Rounds the quotient up: 10 ids at 4 per page give 2.5, truncated to 2, and the
                // nonzero remainder makes 3 pages, while 8 ids give exactly 2.
                final double count = (double) itemCount / (double) countInPage;
                pageCount = (int) count;
                if (count - pageCount > 0) {
                    pageCount++;
                }
            }
        }
    }
}
