/*
 * newInstance copies the Saving's period, savings and two cost strings, together with the card
 * elevation, into the fragment's arguments. onCreateView reads them back under the same keys.
 * Keeping the data in arguments lets FragmentStatePagerAdapter or the system recreate the card
 * without the Saving object. Dollar strings are formatted through AUtils, and the period is
 * reformatted from year-month-day to month name and year.
 */
package com.app.griddy.ui.home.savings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.model.Saving;
import com.app.griddy.utils.AUtils;

import java.text.SimpleDateFormat;

/**
 * The card of one month in the savings pager: the month, what was saved, and the member's cost
 * next to the Texas average.
 */
public class SavingCardFragment extends Fragment {

    /**
     * The string keys here must match those read in onCreateView; a mismatched key reads back as
     * null.
     */
    public static SavingCardFragment newInstance(Saving saving, float elevation) {
        Bundle args = new Bundle();
        args.putString("period", saving.getPeriod());
        args.putString("savings", saving.getSavings());
        args.putString("griddyCost", saving.getGriddyAllInCost());
        args.putString("averageCost", saving.getEiaCosts());
        args.putFloat("elevation", elevation);
        SavingCardFragment fragment = new SavingCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_saving_card, container, false);
        // Requires a fragment made by newInstance, which sets every argument read below.
        Bundle args = getArguments();
        view.findViewById(R.id.cardSaving).setElevation(args.getFloat("elevation"));
        ((TextView) view.findViewById(R.id.txtSavingPeriod)).setText(getFormattedPeriod(args.getString("period")));
        ((TextView) view.findViewById(R.id.txtSavingAmount)).setText(AUtils.formatDollarAmount(args.getString("savings")));
        ((TextView) view.findViewById(R.id.txtSavingGriddyCost)).setText(AUtils.formatDollarAmount(args.getString("griddyCost")));
        ((TextView) view.findViewById(R.id.txtSavingAverageCost)).setText(AUtils.formatDollarAmount(args.getString("averageCost")));
        return view;
    }

    /**
     * "2021-03-01" gives "March 2021"; anything else is shown as it is.
     */
    private String getFormattedPeriod(String period) {
        try {
            // The month name follows the device's default locale, because neither formatter is
            // given one.
            return new SimpleDateFormat("MMMM yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(period));
        } catch (Exception e) {
            // The catch covers a ParseException and also a null period, which is then returned as
            // null.
            return period;
        }
    }
}
