package com.app.griddy.ui.home.savings;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.app.griddy.model.Saving;

import java.util.ArrayList;

/**
 * One SavingCardFragment per month, in list order, so page i is chart x i+1.
 */
public class CardFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Saving> savings;
    private float baseElevation;

    public CardFragmentPagerAdapter(FragmentManager fm, ArrayList<Saving> savings, float baseElevation) {
        super(fm);
        this.savings = savings;
        this.baseElevation = baseElevation;
    }

    /**
     * Elevation of a card that is not the current one, in pixels.
     */
    public float getBaseElevation() {
        return baseElevation;
    }

    @Override
    public Fragment getItem(int position) {
        return SavingCardFragment.newInstance(savings.get(position), baseElevation);
    }

    @Override
    public int getCount() {
        return savings.size();
    }
}
