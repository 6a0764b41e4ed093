/*
 * Supplies a view pager with one AppCellFragment per app id string, each built with the current
 * appServiceId. Each page takes a third of the pager width, so three show at once. update swaps
 * both the list and the service id, and because getItemPosition reports every page as gone, every
 * page is then rebuilt.
 */
package com.pelvevan.kikoriki.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelvevan.kikoriki.fragments.AppCellFragment;

import java.util.List;

public class AppsPagerAdapter extends FragmentStatePagerAdapter {

    private List<String> apps;
    private int appServiceId;
    private static final int COUNT_VISIBLE = 3;
    private static final String TAG = "AppsPagerAdapter";

    public AppsPagerAdapter(final FragmentManager fragmentManager, int appServiceId, final List<String> apps) {
        super(fragmentManager);
        this.apps = apps;
        this.appServiceId = appServiceId;
    }

    @Override
    public Fragment getItem(final int position) {
        final String appId = apps.get(position);
        return AppCellFragment.newInstance(appId, appServiceId);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager discard and recreate every page after
        // notifyDataSetChanged, so no fragment built with an old appServiceId is kept.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return apps == null ? 0 : apps.size();
    }

    @Override
    public float getPageWidth(final int position) {
        // With COUNT_VISIBLE of 3, every position gets 1/3 ≈ 0.333 of the width.
        return (1f / COUNT_VISIBLE);
    }

    public int getCountVisible() {
        return COUNT_VISIBLE;
    }

    public void update(int appServiceId, final List<String> apps) {
        this.appServiceId = appServiceId;
        this.apps = apps;
        notifyDataSetChanged();
    }
}
