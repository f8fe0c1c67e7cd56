package com.telnevio.lost.guajimessage.util;

import android.support.v4.app.FragmentManager;

/**
 * The app's pager adapter. Subclasses give the pages through getItem and getCount.
 */
public abstract class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    public FragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
