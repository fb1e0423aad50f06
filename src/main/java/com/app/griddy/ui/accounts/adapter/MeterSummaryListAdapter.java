/*
 * Fills one summary card per member with the meter name, a two-line service address, meter ID,
 * balance, recharge amount, membership rate and tier. Raw values are set first, and then status
 * and tier adjust them. Disconnected meters show their status label and hide the recharge and
 * membership rows. Residential rates show two decimals, while other tiers show a formatted tier
 * name and a whole-dollar rate. ViewHolders cached in view tags avoid repeated lookups on recycled
 * rows.
 */
package com.app.griddy.ui.accounts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.model.Member;
import com.app.griddy.utils.AUtils;

import java.util.ArrayList;

public class MeterSummaryListAdapter extends ArrayAdapter {
    private ArrayList<Member> members;

    private Context context;

    public MeterSummaryListAdapter(Context context, ArrayList<Member> meters) {
        super(context, R.layout.list_item_meter_summary, meters);

        this.context = context;
        this.members = meters;

    }

    /**
     * Caches the card's views, including the three row containers whose visibility depends on
     * status and tier.
     */
    private static class ViewHolder {
        public TextView lblMeterName;
        public TextView lblMeterStatus;
        public TextView txtServiceAddress;
        public TextView txtMeterId;
        public TextView txtAccountBalance;
        public TextView txtRechargeAmount;
        public TextView txtGriddyMembership;
        public TextView txtBusinessTier;
        public LinearLayout llRechargeAmount;
        public LinearLayout llGriddyMembership;
        public LinearLayout llBusinessTier;

    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {

        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.list_item_meter_summary, parent, false);

            // Lookup view for data population
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.lblMeterName = (TextView) itemView.findViewById(R.id.lblmeterName);
            viewHolder.lblMeterStatus = (TextView) itemView.findViewById(R.id.lblmeterStatus);
            viewHolder.txtServiceAddress = (TextView) itemView.findViewById(R.id.txtServiceAddress);
            viewHolder.txtMeterId = (TextView) itemView.findViewById(R.id.txtMeterId);
            viewHolder.txtAccountBalance = (TextView) itemView.findViewById(R.id.txtAccountBalance);
            viewHolder.txtRechargeAmount = (TextView) itemView.findViewById(R.id.txtRechargeAmount);
            viewHolder.txtGriddyMembership = (TextView) itemView.findViewById(R.id.txtGriddyMembership);
            viewHolder.txtBusinessTier = (TextView) itemView.findViewById(R.id.txtBusinessTier);
            viewHolder.llRechargeAmount = (LinearLayout) itemView.findViewById(R.id.llRechargeAmount);
            viewHolder.llGriddyMembership = (LinearLayout) itemView.findViewById(R.id.llGriddyMembership);
            viewHolder.llBusinessTier = (LinearLayout) itemView.findViewById(R.id.llBusinessTier);
            // Cache the viewHolder object inside the fresh view
            itemView.setTag(viewHolder);

        }

        ViewHolder viewHolder = (ViewHolder) itemView.getTag();
        // Populate the data from the data object via the viewHolder object
        // into the template view.

        viewHolder.lblMeterName.setText(members.get(position).getMeterName());
        // Builds two lines, such as "12 Main St" on the first and "Dallas, TX 75201" on the
        // second.
        viewHolder.txtServiceAddress.setText(AUtils.capitalizeFirstWord(members.get(position).getMeter().getServiceAddress().getLineOne()) +
                "\n" + AUtils.capitalizeFirstWord(members.get(position).getMeter().getServiceAddress().getCity()) + ", " + members.get(position).getMeter().getServiceAddress().getState()
                + " " + members.get(position).getMeter().getServiceAddress().getPostalCode()
        );

        viewHolder.txtAccountBalance.setText(AUtils.formatDollarAmount(members.get(position).getAccountBalance()));

        viewHolder.txtMeterId.setText(members.get(position).getMeter().getMeterID());

        viewHolder.lblMeterStatus.setText(AUtils.capitalizeFirstWord(members.get(position).getMeter().getStatus().getStatus()));

        // These raw values are overwritten below for membership in every case and for tier on
        // non-residential meters.
        viewHolder.txtRechargeAmount.setText("$" + members.get(position).getRechargeDollars());
        viewHolder.txtGriddyMembership.setText("$" + members.get(position).getMeter().getMembershipRate());
        viewHolder.txtBusinessTier.setText(members.get(position).getMeter().getTierName());

        // Both checks are exact, case-sensitive string comparisons. Any status other than
        // "disconnected" counts as connected, and any tier other than "residential" counts as
        // business.
        boolean isDisconnected = members.get(position).getMeter().getStatus().getStatus().equals("disconnected");

        boolean isResidential;
        isResidential = members.get(position).getMeter().getTierName().equals("residential");

        // The status label appears only for disconnected meters, which in turn hide recharge and
        // membership. Every branch sets every visibility, so recycled cards are always reset.
        viewHolder.lblMeterStatus.setVisibility(isDisconnected ? View.VISIBLE : View.GONE);
        viewHolder.llGriddyMembership.setVisibility(isDisconnected ? View.GONE : View.VISIBLE);
        viewHolder.llRechargeAmount.setVisibility(isDisconnected ? View.GONE : View.VISIBLE);

        if (isResidential) { //residential
            // The rate string is parsed with Float.valueOf, so a non-numeric rate throws
            // NumberFormatException.
            viewHolder.txtGriddyMembership.setText("$" + AUtils.formatToTwoDecimalPoint(Float.valueOf(members.get(position).getMeter().getMembershipRate())));

        } else { //business
            viewHolder.txtBusinessTier.setText(AUtils.getFormattedTierName(members.get(position).getMeter().getTierName()));
            // Rounds to whole dollars: a rate of 12.5 gives 13 and becomes "$13".
            viewHolder.txtGriddyMembership.setText("$" + Math.round(Float.valueOf(members.get(position).getMeter().getMembershipRate())));
        }

        // The tier row appears only for connected non-residential meters. A disconnected meter or
        // a residential meter hides it.
        viewHolder.llBusinessTier.setVisibility(isDisconnected || isResidential ? View.GONE : View.VISIBLE);

        return itemView;
    }

}
