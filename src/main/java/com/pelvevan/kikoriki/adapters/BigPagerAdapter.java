/*
 * Pages through a list of article ids, building one BigCellFragment per id with the shared section
 * and alphabet size. update replaces the ids and alphabet size and forces all pages to rebuild.
 * The two lookup helpers map between pager positions and article ids, returning -1 when the list
 * is null or empty.
 */
package com.pelvevan.kikoriki.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelvevan.kikoriki.fragments.BigCellFragment;
import com.pelvevan.kikoriki.utils.Section;

import java.util.List;

public class BigPagerAdapter extends FragmentStatePagerAdapter {

    private List<Integer> series;
    private Section section;
    private int alphabetSize;
    private static final String TAG = "BigPagerAdapter";

    public BigPagerAdapter(final FragmentManager fragmentManager, final List<Integer> series, final Section section, int alphabetSize) {
        super(fragmentManager);
        this.series = series;
        this.section = section;
        this.alphabetSize = alphabetSize;
    }

    @Override
    public Fragment getItem(final int position) {
        final int articleId = series.get(position);
        return BigCellFragment.newInstance(section, articleId, alphabetSize);
    }

    @Override
    public int getCount() {
        return series == null ? 0 : series.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void update(final List<Integer> series, int alphabetSize) {
        this.series = series;
        this.alphabetSize = alphabetSize;
        notifyDataSetChanged();
    }

    /**
     * Only the null-or-empty case yields -1; for a non-empty list the position must lie within
     * 0..size-1.
     */
    public int getArticleId(int position) {
        return (series != null && !series.isEmpty()) ? series.get(position) : -1;
    }

    /**
     * Gives the first position holding the id, or -1 when it is absent; indexOf boxes the int and
     * compares by equals.
     */
    public int getArticleIdPosition(int id) {
        return (series != null && !series.isEmpty()) ? series.indexOf(id) : -1;
    }
}
