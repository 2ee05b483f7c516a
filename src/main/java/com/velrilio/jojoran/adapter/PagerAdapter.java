package com.velrilio.jojoran.adapter;

import android.support.v4.app.i;
import android.support.v4.app.n;
import android.support.v4.app.r;

import java.util.List;

/**
 * Serves pages straight from the given list. Page order and count follow that list as passed.
 */
public class PagerAdapter extends r {

    private List<i> items;

    public PagerAdapter(n fm, List<i> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public i a(int position) {
        return items.get(position);
    }

    @Override
    public int b() {
        return items.size();
    }
}
