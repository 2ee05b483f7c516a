/*
 * Backs a pager with a list of fragments the caller supplies, returning the fragment at each
 * position and the list's size as the page count.
 */
package com.velrilio.jojoran.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Serves pages straight from the given list. Page order and count follow that list as passed.
 */
public class WallpaperPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> items;

    public WallpaperPagerAdapter(FragmentManager fm, List<Fragment> items) {
        super(fm);
        // The caller's list is kept by reference, not copied, so changes the caller makes to it
        // reach the pager.
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
