/*
 * Renders a member's meters as selectable rows, each with the meter name, the street address and
 * an oval that is filled when the member is selected. Rows whose meter status is "disconnected"
 * use the muted text color. A ViewHolder cached in each view's tag avoids repeated view lookups
 * when rows are recycled.
 */
package com.app.griddy.ui.accounts.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.model.Member;
import com.app.griddy.utils.AUtils;

import java.util.ArrayList;

public class MeterSelectionListAdapter extends ArrayAdapter {

    private ArrayList<Member> members;

    private Context context;

    public MeterSelectionListAdapter(Context context, ArrayList<Member> meters) {
        super(context, R.layout.list_item_meter_selection, meters);

        this.context = context;
        this.members = meters;
    }

    /**
     * Holds the three views of one row and is stored as the row's tag when that row is first
     * inflated.
     */
    static class ViewHolder {
        public TextView line1Txt;
        public TextView line2Txt;
        public ImageView ovalImg;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {

        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.list_item_meter_selection, parent, false);

            // Lookup view for data population
            MeterSelectionListAdapter.ViewHolder viewHolder = new MeterSelectionListAdapter.ViewHolder();
            viewHolder.line1Txt = (TextView) itemView.findViewById(R.id.txtLine1);
            viewHolder.line2Txt = (TextView) itemView.findViewById(R.id.txtLine2);
            viewHolder.ovalImg = (ImageView) itemView.findViewById(R.id.imgOval);
            // Cache the viewHolder object inside the fresh view
            itemView.setTag(viewHolder);

        }

        // Every view this adapter inflates gets its holder tag right away, so a recycled view from
        // this list always has one.
        MeterSelectionListAdapter.ViewHolder viewHolder = (MeterSelectionListAdapter.ViewHolder) itemView.getTag();
        // Populate the data from the data object via the viewHolder object
        // into the template view.

        viewHolder.line1Txt.setText(members.get(position).getMeterName());
        viewHolder.line2Txt.setText(AUtils.capitalizeFirstWord(members.get(position).getAddress().getStreetAddress()));

        // The selected state is read from the Member, and this adapter never changes it. The
        // caller updates the member and refreshes the list.
        if (members.get(position).isSelected()) {
            viewHolder.ovalImg.setBackground(context.getDrawable(R.drawable.oval_selected));
        } else {
            viewHolder.ovalImg.setBackground(context.getDrawable(R.drawable.oval));
        }

        //disconnected
        if (members.get(position).getMeter().getStatus().getStatus().equals("disconnected")) {

            // The status must equal "disconnected" exactly, including case. Both branches set both
            // colors, so a recycled row never keeps the muted color from a disconnected row.
            viewHolder.line1Txt.setTextColor(ContextCompat.getColor(context, R.color.neutral03));
            viewHolder.line2Txt.setTextColor(ContextCompat.getColor(context, R.color.neutral03));

        } else {

            viewHolder.line1Txt.setTextColor(ContextCompat.getColor(context, R.color.neutral01));
            viewHolder.line2Txt.setTextColor(ContextCompat.getColor(context, R.color.neutral01));

        }


        return itemView;
    }
}
