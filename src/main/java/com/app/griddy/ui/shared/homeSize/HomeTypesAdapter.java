/*
 * Lists home-size choices as RecyclerView rows and keeps a single selection among them. Each row
 * is bound from the caller's HomeType entries. The key picks the label, usage estimate and
 * artwork, and the selected flag picks the selected or default drawables. A tap rewrites the flags
 * across the whole list in place and reports the position through the OnItemClickListener. It then
 * rebinds every row through the stored adapter reference.
 */
package com.app.griddy.ui.shared.homeSize;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.utils.OnItemClickListener;

import java.util.ArrayList;

public class HomeTypesAdapter extends RecyclerView.Adapter<HomeTypesAdapter.ViewHolder> {

    /**
     * The caller's list itself, not a copy, so the flag changes made on tap are visible to the
     * caller.
     */
    private ArrayList<HomeType> dataList;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Lets the inner ViewHolder call notifyDataSetChanged after a tap.
     */
    private HomeTypesAdapter adapter;
    private final OnItemClickListener clicklistener;

    // data is passed into the constructor
    public HomeTypesAdapter(Context context, ArrayList<HomeType> dataList, OnItemClickListener clicklistener) {
        this.mInflater = LayoutInflater.from(context);
        this.dataList = dataList;
        this.context = context;
        this.adapter = this;
        this.clicklistener = clicklistener;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Same card layout HomeSizeFragment inflates, so the view ids below match it.
        View view = mInflater.inflate(R.layout.list_item_home_type, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each case sets all five views because a recycled holder still shows the last row it
        // held. An unknown key hits default and leaves that old content in place.
        String homeType = dataList.get(position).getHomeType();
        switch (homeType) {
            case "large":
                holder.txtHomeType.setText(context.getString(R.string.large_home));
                holder.txtHomeTypeUsageEstimate.setText("~2,500 kWh/mo");
                // The ternaries unbox getSelected, so an entry with a null flag throws while
                // binding.
                holder.imgHomeType.setImageDrawable(dataList.get(position).getSelected() ? context.getDrawable(R.drawable.largehome_selected) : context.getDrawable(R.drawable.largehome_default));
                holder.imgSelection.setImageDrawable(dataList.get(position).getSelected() ? context.getDrawable(R.drawable.oval_selected) : context.getDrawable(R.drawable.oval));
                holder.llHomeSizeBackground.setBackground(dataList.get(position).getSelected() ? context.getDrawable(R.drawable.bg_selected_home_size) : context.getDrawable(R.drawable.dialog_tool_tip_bg));
                break;
            case "medium":
                holder.txtHomeType.setText(context.getString(R.string.small_home));
                holder.txtHomeTypeUsageEstimate.setText("~1,500 kWh/mo");
                holder.imgHomeType.setImageDrawable(dataList.get(position).getSelected() ? context.getDrawable(R.drawable.smallhome_selected) : context.getDrawable(R.drawable.smallhome_default));
                holder.imgSelection.setImageDrawable(dataList.get(position).getSelected() ? context.getDrawable(R.drawable.oval_selected) : context.getDrawable(R.drawable.oval));
                holder.llHomeSizeBackground.setBackground(dataList.get(position).getSelected() ? context.getDrawable(R.drawable.bg_selected_home_size) : context.getDrawable(R.drawable.dialog_tool_tip_bg));
                break;
            case "small":
                holder.txtHomeType.setText(context.getString(R.string.apartment_condo));
                holder.txtHomeTypeUsageEstimate.setText("~750 kWh/mo");
                holder.imgHomeType.setImageDrawable(dataList.get(position).getSelected() ? context.getDrawable(R.drawable.apartment_selected) : context.getDrawable(R.drawable.apartment_default));
                holder.imgSelection.setImageDrawable(dataList.get(position).getSelected() ? context.getDrawable(R.drawable.oval_selected) : context.getDrawable(R.drawable.oval));
                holder.llHomeSizeBackground.setBackground(dataList.get(position).getSelected() ? context.getDrawable(R.drawable.bg_selected_home_size) : context.getDrawable(R.drawable.dialog_tool_tip_bg));
                break;
            default:
                break;
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return dataList.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtHomeType, txtHomeTypeUsageEstimate;
        ImageView imgHomeType, imgSelection;
        LinearLayout llHomeSizeBackground;

        ViewHolder(View itemView) {
            super(itemView);
            txtHomeType = itemView.findViewById(R.id.txtHomeType);
            txtHomeTypeUsageEstimate = itemView.findViewById(R.id.txtHomeTypeUsageEstimate);
            imgHomeType = itemView.findViewById(R.id.imgHomeType);
            imgSelection = itemView.findViewById(R.id.imgSelection);
            llHomeSizeBackground = itemView.findViewById(R.id.llHomeTypeBackground);
            // The whole row is the tap target, not only the background container.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the row was removed or its position awaits a layout pass; using it
            // would index the list with -1.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            for (HomeType homeType : dataList) {
                // Matching is by key, not index. With entries small, medium, large and a tap on
                // position 1, medium becomes true and the other two false. Entries sharing a key
                // would all turn true, and each would call the listener.
                if (homeType.getHomeType().equals(dataList.get(getAdapterPosition()).getHomeType())) {
                    homeType.setSelected(true);
                    // Runs inside the loop, so when the listener sees the list, entries after the
                    // matched one still hold their old flags.
                    clicklistener.onItemClick(getAdapterPosition());
                } else {
                    homeType.setSelected(false);
                }
            }
            // Rebinds every row, not only the tapped one, so the previously selected row also
            // switches back to its default drawables.
            adapter.notifyDataSetChanged();
        }
    }

}
