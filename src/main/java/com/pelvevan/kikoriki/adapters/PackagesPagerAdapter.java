/*
 * Pages through package article ids, building one PackageCellFragment per package. It also keeps a
 * map from package id to the article ids in that package, which getFirstArticleId uses to find the
 * first article of the package at a pager position. update replaces both and forces every page to
 * rebuild.
 */
package com.pelvevan.kikoriki.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelvevan.kikoriki.fragments.PackageCellFragment;
import com.pelvevan.vod_engine.utils.Logger;

import java.util.List;
import java.util.Map;

public class PackagesPagerAdapter extends FragmentStatePagerAdapter {

    private List<Integer> packages;
    /**
     * Keys are package article ids from packages; the first element of each value list is taken as
     * that package's first article.
     */
    private Map<Integer, List<Integer>> mapPackages;
    private static final String TAG = "PackagesPagerAdapter";

    public PackagesPagerAdapter(final FragmentManager fragmentManager, final List<Integer> packages, final Map<Integer, List<Integer>> mapPackages) {
        super(fragmentManager);
        this.packages = packages;
        this.mapPackages = mapPackages;
        Logger.e(TAG, "mapPackages: " + mapPackages);
    }

    @Override
    public Fragment getItem(final int position) {
        final int articleId = packages.get(position);
        return PackageCellFragment.newInstance(articleId);
    }

    @Override
    public int getCount() {
        return packages == null ? 0 : packages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void update(final List<Integer> packages, final Map<Integer, List<Integer>> mapPackages) {
        this.packages = packages;
        this.mapPackages = mapPackages;
        notifyDataSetChanged();
    }

    public int getPackageArticleId(int position) {
        return (packages != null && !packages.isEmpty()) ?  packages.get(position) : -1;
    }

    /** getFirstArticleId returns id of first article in package. */
    public int getFirstArticleId(int position) {
        // Yields -1 when packages is null or empty, so the map is then queried with -1.
        final int articleId = getPackageArticleId(position);
        final List<Integer> series = mapPackages.get(articleId);
        // Gives -1 when the package has no entry or an empty list; e.g. a package mapped to [12,
        // 15] gives 12.
        return (series == null || series.size() == 0) ? -1 : series.get(0);
    }
}
