/*
 * Pages three home-size cards in a ViewPager. getItem builds each page from its position via
 * HomeSizeFragment.getInstance, mapping 0, 1 and 2 to small, medium and large. The state-pager
 * superclass decides when pages are created, saved and restored.
 */
package com.app.griddy.ui.shared.homeSize;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class HomeSizePagerAdapter extends FragmentStatePagerAdapter {

    private List<HomeSizeFragment> fragments;
    private Context context;

    public HomeSizePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        // Three list entries fix getCount at 3; instantiateItem later overwrites each entry with
        // the fragment actually attached.
        fragments = new ArrayList<>();
        // add list items
        fragments.add(new HomeSizeFragment());
        fragments.add(new HomeSizeFragment());
        fragments.add(new HomeSizeFragment());
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        Object object = super.instantiateItem(viewGroup, position);
        // The superclass returns either a new fragment from getItem or one it restored, so the
        // list keeps the live instance for that page.
        fragments.set(position, (HomeSizeFragment) object);
        return object;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Positions past 2 keep the empty key, which HomeSizeFragment.setData falls through.
        String homeType = "";
        switch (position) {
            case 0:
                homeType = "small";
                break;
            case 1:
                homeType = "medium";
                break;
            case 2:
                homeType = "large";
                break;
        }
        return HomeSizeFragment.getInstance(position, homeType);
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }


}
