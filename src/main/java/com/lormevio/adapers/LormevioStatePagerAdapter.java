package com.lormevio.adapers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages of fragments that can be replaced as a whole with {@link #resetData(List)}.
 */
public class LormevioStatePagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> mFragments;

    public LormevioStatePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    /**
     * Shows the given fragments instead of the current ones. The list is kept by reference, not
     * copied, so a caller may hand back the same list after refilling it. Once the pager is
     * attached, the pages (and their fragments' views) are built before this returns.
     */
    public void resetData(List<Fragment> fragments) {
        mFragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    /**
     * Every page is rebuilt after a change, since the fragments themselves were replaced.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
